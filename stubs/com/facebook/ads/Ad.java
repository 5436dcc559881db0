// Stand-in for Facebook Audience Network's Ad: the real client serves ads, this one answers "no ad".
package com.facebook.ads;

public interface Ad {
}

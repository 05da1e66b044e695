// Stand-in for the Audience Network SDK's ad type; the app calls none of its members.
package com.facebook.ads;

public interface Ad {
}

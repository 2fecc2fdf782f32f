// Stand-in for the Google Maps v1 add-on (not served by any registry): plain base of map overlays.
package com.google.android.maps;

public abstract class Overlay {
}

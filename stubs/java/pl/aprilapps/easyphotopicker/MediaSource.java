// Stand-in for EasyImage's MediaSource (the library is not available here): where a picked file
// came from; the stand-in only takes camera photos.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    CAMERA_IMAGE
}

/*
 * Stand-in for the maker's native library libwmtnet, which is not available. The app only loads it
 * (System.loadLibrary); no Java method binds to it, so it is an empty shell that loads.
 */
typedef int wmtnet_stub_unit;

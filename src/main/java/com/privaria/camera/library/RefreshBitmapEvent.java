package com.privaria.camera.library;

/** EventBus event: a new snapshot or recording was saved, so device thumbnails should be reloaded. */
public class RefreshBitmapEvent {
}

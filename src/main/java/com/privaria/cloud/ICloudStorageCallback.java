package com.privaria.cloud;

/**
 * Result of a CloudStorage file get/put (called from the native library): ret 0 is success,
 * name is the local file.
 */
public interface ICloudStorageCallback {
    void onFile(int ret, String name);
}

/*
 * Empty subclass of the androidx FileProvider that inherits all of its behaviour unchanged.
 */
package com.evmerel.cloud.aidl;

import androidx.core.content.FileProvider;

public class CloudFileProvider extends FileProvider {
}

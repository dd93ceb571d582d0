package com.beldedor.playableads.net;

/**
 * A downloaded file: its path, the resource name it was requested under, and its size in bytes.
 */
public class ResourceInfo {
    public String path;
    public String name;
    public String size;
}

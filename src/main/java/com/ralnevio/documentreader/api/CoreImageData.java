package com.ralnevio.documentreader.api;

// One page handed to the core: pixels as ImageInputParam.type describes them (254 = RGBA).
public class CoreImageData {
    public byte[] imgBytes;
    public int pageIndex;
    public int width;
    public int height;
    public int type;
    public int light;
}

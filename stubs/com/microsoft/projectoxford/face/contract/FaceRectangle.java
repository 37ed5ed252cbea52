// Stand-in for the face service client's contract.FaceRectangle: where a face lies in the image, in pixels.
package com.microsoft.projectoxford.face.contract;

public class FaceRectangle {
    public int left, top, width, height;
}

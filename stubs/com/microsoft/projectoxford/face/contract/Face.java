// Stand-in for the face service client's contract.Face: one detected face.
package com.microsoft.projectoxford.face.contract;

import java.util.UUID;

public class Face {
    public UUID faceId;
    public FaceRectangle faceRectangle;
}

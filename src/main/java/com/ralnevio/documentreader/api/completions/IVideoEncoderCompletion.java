package com.ralnevio.documentreader.api.completions;

// Registered through DocumentReader.setVideoEncoderCompletion; this build records no processing video.
public interface IVideoEncoderCompletion {
}

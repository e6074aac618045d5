package com.ed.happlyhome.photo.model;

/**
 * @Detail：取图结果
 */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}

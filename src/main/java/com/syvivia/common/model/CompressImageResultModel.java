/*
 * Pairs an image URL with its orientation value after compression.
 */
package com.syvivia.common.model;

public class CompressImageResultModel  {
    public String url;
    public int oriention;
    public CompressImageResultModel(String url , int oriention)
    {
        this.url = url;
        this.oriention =oriention;
    }
}

/*
 * Immutable record of one grid entry's video name, URI string and original path, each set once in
 * the constructor.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

public class RBTWNRE_CreatedGridviewItem {

    public final String video_name;
    public final String video_uri;
    public final String video_original_path;

    public RBTWNRE_CreatedGridviewItem(String video_name,String video_uri, String video_original_path){
        this.video_name =video_name;
        this.video_uri=video_uri;
        this.video_original_path=video_original_path;
    }

}

/*
 * Row of the xUtils table video_table, holding a title, url, playTime, section position, cid and
 * image.
 */
package com.lanrivo.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "video_table")
public class EntityVideoDb {
    public long id;
    public String title;
    public String url;
    public long playTime;
    public int sectionPos;
    public int cid;
    public String img;
}

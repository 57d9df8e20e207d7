package com.mirerix.edu.dataserver.result.category;

import java.util.List;

/**
 * A category node; children uses this same type, so categories can nest to any depth.
 */
public class CategoryDto {
    /**
     * categoryType : string
     * parentId : 1
     * title : string
     * desc : string
     * hide : true
     * weight : 1
     * children : [{"categoryType":"string","parentId":1,"title":"string","desc":"string","hide":true,"weight":1,"children":{"$ref":"1"},"id":1,"isDeleted":true,"deleterUserId":1,"deletionTime":"2018-06-17T09:42:15.629Z","lastModificationTime":"2018-06-17T09:42:15.629Z","lastModifierUserId":1,"creationTime":"2018-06-17T09:42:15.629Z","creatorUserId":1}]
     * id : 1
     * isDeleted : true
     * deleterUserId : 1
     * deletionTime : 2018-06-17T09:42:15.629Z
     * lastModificationTime : 2018-06-17T09:42:15.629Z
     * lastModifierUserId : 1
     * creationTime : 2018-06-17T09:42:15.629Z
     * creatorUserId : 1
     */

    public String categoryType;
    public int parentId;
    public String title;
    public String desc;
    public boolean hide;
    public int weight;
    public int id;
    public boolean isDeleted;
    public int deleterUserId;
    /**
     * Timestamps stay as ISO-8601 strings; nothing here parses them into dates.
     */
    public String deletionTime;
    public String lastModificationTime;
    public int lastModifierUserId;
    public String creationTime;
    public int creatorUserId;
    public List<CategoryDto> children;
}

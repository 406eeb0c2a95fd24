package com.lorbero.weblib.data.resource;

import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;

/**
 * 旧资源仓库使用的节点：资源树中的分类、群组，或群组中的文件夹、文件。
 */
public class ResourceNode extends Node {

    public ResourceNode() {
    }

    /**
     * A file or folder of the group groupId, with its delete and modify permissions. The type
     * stays the server's string: "1" a folder, "2" a file.
     */
    public ResourceNode(GetResourcesResponse.ResourceEntity entity, boolean delete, boolean modify, int groupId) {
        setId(entity.getId());
        setDisplayName(entity.getDisplayName());
        setDesc(entity.getDesc());
        setType(entity.getType());
        setParentId(entity.getParentId());
        setPriority(entity.getPriority());
        setSize(entity.getSize());
        setCreationDate(entity.getCreationDate());
        setGroupId(groupId);
        setDelete(delete);
        setModify(modify);
    }
}

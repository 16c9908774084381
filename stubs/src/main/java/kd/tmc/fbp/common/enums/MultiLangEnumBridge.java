package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/** Stand-in for the host platform:  the localisable name of an enum constant. */
public class MultiLangEnumBridge {
    private final String defaultText;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String defaultText, String resourceId, String project) {
        this.defaultText = defaultText;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceId, project);
    }
}

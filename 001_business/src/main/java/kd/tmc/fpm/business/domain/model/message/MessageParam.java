/*
 * Describes a templated message to send: the recipient user ids, the title, the tag, the template
 * scene and the entity name, plus a callback that fills in the MessageInfo body. The class has no
 * setters, so values are set only through the nested Builder. The builder writes straight into the
 * single instance it creates up front, and build() hands that instance out.
 */
package kd.tmc.fpm.business.domain.model.message;

import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.message.MessageInfo;

/**
 * 按模板发送的消息：接收人、标题、标签、模板场景、业务实体，正文由 messageWrapper 填写
 */
public class MessageParam {
    private Set<Long> userIds;
    private String title;
    private String tag;
    private String tplScene;
    private String entityName;
    /**
     * Receives the MessageInfo being assembled so the sender's caller can fill in its content;
     * null if warpMessage was never called.
     */
    private Consumer<MessageInfo> messageWrapper;

    public static Builder builder() {
        return new Builder();
    }

    public Set<Long> getUserIds() {
        return userIds;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getTplScene() {
        return tplScene;
    }

    public String getEntityName() {
        return entityName;
    }

    public Consumer<MessageInfo> getMessageWrapper() {
        return messageWrapper;
    }

    public static class Builder {
        /**
         * One instance per builder, created eagerly; every builder method writes into it directly.
         */
        private final MessageParam messageParam = new MessageParam();

        public Builder userIds(Set<Long> userIds) {
            messageParam.userIds = userIds;
            return this;
        }

        public Builder title(String title) {
            messageParam.title = title;
            return this;
        }

        public Builder tag(String tag) {
            messageParam.tag = tag;
            return this;
        }

        public Builder tplScene(String tplScene) {
            messageParam.tplScene = tplScene;
            return this;
        }

        public Builder entityName(String entityName) {
            messageParam.entityName = entityName;
            return this;
        }

        public Builder warpMessage(Consumer<MessageInfo> messageWrapper) {
            messageParam.messageWrapper = messageWrapper;
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls made after build() still
         * change the object that was already returned.
         */
        public MessageParam build() {
            return messageParam;
        }
    }
}

/*
 * Converts each message parameter to a platform MessageInfo and sends the whole list in one batch
 * call.
 */
package kd.tmc.fpm.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.message.MessageInfo;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.tmc.fpm.business.domain.model.message.MessageParam;

/**
 * 通过平台的消息服务发送消息
 */
public class MessageHelper {

    public static void batchSendMessageByTemplate(List<MessageParam> messageParamList) {
        MessageServiceHelper.batchSendMessages(messageParamList.stream().map(messageParam -> {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTitle(messageParam.getTitle());
            messageInfo.setTag(messageParam.getTag());
            messageInfo.setTplScene(messageParam.getTplScene());
            messageInfo.setEntityNumber(messageParam.getEntityName());
            // The user ids are copied into a fresh list, so the MessageInfo does not share the
            // parameter's collection.
            messageInfo.setUserIds(new ArrayList<>(messageParam.getUserIds()));
            // The wrapper runs last, so anything it sets overrides the fields set above.
            messageParam.getMessageWrapper().accept(messageInfo);
            return messageInfo;
        }).collect(Collectors.toList()));
    }
}

package kd.bos.servicehelper.message;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.message.MessageInfo;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/** Stand-in for the host platform's message service: sent messages are kept in the store as "bos_message" (one row per message, receivers as a comma list). */
public class MessageServiceHelper {
    public static void batchSendMessages(List<MessageInfo> messageInfos) {
        TmcDataServiceHelper.save(messageInfos.stream().map(info -> {
            DynamicObject message = TmcDataServiceHelper.newDynamicObject("bos_message");
            message.set("title", info.getTitle());
            message.set("tag", info.getTag());
            message.set("content", info.getContent());
            message.set("entitynumber", info.getEntityNumber());
            message.set("tplscene", info.getTplScene());
            message.set("receivers", info.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
            return message;
        }).toArray(DynamicObject[]::new));
    }
}

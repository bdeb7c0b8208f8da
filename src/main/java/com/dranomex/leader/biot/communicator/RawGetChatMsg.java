/*
 * Holds the CHATMSG section and maps each message record to a ChatMsg, converting the sent time
 * and the read flag and copying the sender's name, company, post and picture along with the text.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.ChatMsg;
import com.dranomex.leader.biot.system.SystemUtils;

/**
 * The user's chat messages (CHATMSG section); keys as the server spells them.
 */
public class RawGetChatMsg extends RawList<RawGetChatMsg.ChatMsgRecordItem> {

    public static class ChatMsgRecordItem {
        public long id;
        public long expoId;
        public long fromUser;
        public long toUser;
        public String message;
        public String sent;
        public int read;
        public String lastname;
        public String firstname;
        public String secondname;
        public String company;
        public String post;
        public String avagar;

        public ChatMsg toChatMsg() {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setId(id);
            chatMsg.setExpositionId(expoId);
            chatMsg.setFromUser(fromUser);
            chatMsg.setToUser(toUser);
            chatMsg.setMessage(message);
            // sent is a date string turned into a long by SystemUtils.StringToDateLong.
            chatMsg.setSent(SystemUtils.StringToDateLong(sent));
            // Only a read value of exactly 1 counts as read: 1 gives true, while 0 or any other
            // number such as 2 gives false.
            chatMsg.setRead(read == 1);
            chatMsg.setLastName(lastname);
            chatMsg.setFirstName(firstname);
            chatMsg.setSecondName(secondname);
            chatMsg.setCompany(company);
            chatMsg.setPost(post);
            chatMsg.setAvatar(avagar);
            return chatMsg;
        }
    }
}

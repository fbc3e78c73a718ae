// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): the base type of a message's body.
package com.easemob.chat;

public abstract class MessageBody {
}

package com.managers;

import com.admin.elements.ChatManager;

/**
 * The chat history store under the name the app builder's chat screen uses: the same statics as
 * ChatManager (last message id, stored history, new messages, counts).
 */
public class ChatStore extends ChatManager {
}

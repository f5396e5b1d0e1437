package com.facebook.multiprocess.peer;

import android.os.Message;

/**
 * Told of each message of the type it is registered for that a peer process sends.
 */
public interface PeerProcessMessageListener {
  void onMessageArrived(PeerInfo peer, Message message);
}

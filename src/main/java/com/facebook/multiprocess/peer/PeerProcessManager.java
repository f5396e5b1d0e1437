/*
 * Each broadcast carries a kind, the sender's pid and process name, and a target pid, and
 * onPeerBroadcast drops the ones that are not for this process before acting on the kind. The peer
 * set and the two listener collections are shared between threads under the instance lock.
 * Listeners are copied out under that lock and then called outside it, so the lock is not held
 * while they run. A connection is reported only when a peer is first added, so a status listener
 * added after init() may miss peers that have already connected.
 */
package com.facebook.multiprocess.peer;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.debug.log.BLog;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

/**
 * Connects the processes of the app that use the same channel and passes Messages between them,
 * over broadcasts of the channel's action. On init() this process announces itself; each peer that
 * hears it connects (Incoming) and answers, and this process connects to each answer (Outgoing).
 * When the app runs in one process, no peer ever connects and messages have no one to go to.
 */
public class PeerProcessManager {
  private static final Class<?> TAG = PeerProcessManager.class;

  private static final String EXTRA_KIND = "peer_kind";
  private static final String EXTRA_FROM_PID = "peer_from_pid";
  private static final String EXTRA_FROM_PROCESS_NAME = "peer_from_process_name";
  private static final String EXTRA_TO_PID = "peer_to_pid";
  private static final String EXTRA_MESSAGE = "peer_message";

  private static final int KIND_ANNOUNCE = 1;
  private static final int KIND_ANSWER = 2;
  private static final int KIND_MESSAGE = 3;

  /**
   * This target pid addresses every peer. It is also the default when the extra is missing, so an
   * untargeted broadcast reaches all peers.
   */
  private static final int TO_ALL_PEERS = -1;

  private final PeerInfo mCurrentProcessInfo;
  private final String mActionName;
  private final FbBroadcastManager mBroadcastManager;
  private final boolean mLogTraffic;

  /**
   * Holds the peers connected so far, compared by PeerInfo equality. Nothing here removes a peer,
   * so a repeated announce or answer from the same peer reports nothing new.
   */
  @GuardedBy("this")
  private final Set<PeerInfo> mPeers = Sets.newLinkedHashSet();
  @GuardedBy("this")
  private final List<PeerProcessStatusListener> mStatusListeners = Lists.newArrayList();
  /**
   * Keyed by Message.what, so several listeners may share one what; they are called in the order
   * they were added.
   */
  @GuardedBy("this")
  private final ListMultimap<Integer, PeerProcessMessageListener> mMessageListeners =
      ArrayListMultimap.create();

  PeerProcessManager(
      PeerInfo currentProcessInfo,
      String actionName,
      FbBroadcastManager broadcastManager,
      boolean logTraffic) {
    mCurrentProcessInfo = currentProcessInfo;
    mActionName = actionName;
    mBroadcastManager = broadcastManager;
    mLogTraffic = logTraffic;
  }

  public PeerInfo getCurrentProcessInfo() {
    return mCurrentProcessInfo;
  }

  public synchronized void addStatusListener(PeerProcessStatusListener listener) {
    mStatusListeners.add(listener);
  }

  public synchronized void addMessageListener(int what, PeerProcessMessageListener listener) {
    mMessageListeners.put(what, listener);
  }

  /**
   * Starts receiving the channel's broadcasts and announces this process to its peers.
   */
  public void init() {
    mBroadcastManager.obtainReceiverBuilder()
        .addActionReceiver(mActionName, new PeerActionReceiver())
        .build()
        .register();
    // The receiver is registered before the announcement goes out, so the answers to it find a
    // receiver.
    send(KIND_ANNOUNCE, TO_ALL_PEERS, null);
  }

  public void sendMessagesToAllPeers(Message message) {
    synchronized (this) {
      // With no peer connected there is no one to deliver to, so no broadcast is sent.
      // sendMessageToPeer makes no such check.
      if (mPeers.isEmpty()) {
        return;
      }
    }
    send(KIND_MESSAGE, TO_ALL_PEERS, message);
  }

  public void sendMessageToPeer(PeerInfo peer, Message message) {
    // This sends even if the peer is not in mPeers; every other process drops the broadcast in
    // onPeerBroadcast because the target pid differs.
    send(KIND_MESSAGE, peer.mPid, message);
  }

  private void send(int kind, int toPid, Message message) {
    Intent intent = new Intent(mActionName)
        .putExtra(EXTRA_KIND, kind)
        .putExtra(EXTRA_FROM_PID, mCurrentProcessInfo.mPid)
        .putExtra(EXTRA_FROM_PROCESS_NAME, mCurrentProcessInfo.mProcessName)
        .putExtra(EXTRA_TO_PID, toPid);
    // Announce and answer broadcasts carry no message extra; only KIND_MESSAGE sends pass one.
    if (message != null) {
      intent.putExtra(EXTRA_MESSAGE, message);
    }
    mBroadcastManager.sendBroadcast(intent);
  }

  private void onPeerBroadcast(Intent intent) {
    // A missing pid reads as 0 and a missing name as null.
    PeerInfo peer = new PeerInfo(
        intent.getIntExtra(EXTRA_FROM_PID, 0),
        intent.getStringExtra(EXTRA_FROM_PROCESS_NAME));
    int toPid = intent.getIntExtra(EXTRA_TO_PID, TO_ALL_PEERS);
    // A process hears its own broadcasts, and those addressed to another peer, and skips them.
    if (peer.equals(mCurrentProcessInfo) ||
        (toPid != TO_ALL_PEERS && toPid != mCurrentProcessInfo.mPid)) {
      return;
    }
    // A missing kind reads as 0, which matches no branch, so the broadcast is only logged.
    int kind = intent.getIntExtra(EXTRA_KIND, 0);
    if (mLogTraffic) {
      BLog.d(TAG, mActionName + ": " + kind + " from " + peer);
    }
    if (kind == KIND_ANNOUNCE) {
      // Example: A announces; B connects A as Incoming and answers to A's pid only; A hears the
      // answer and connects B as Outgoing, so each side reports the other once.
      connect(peer, PeerProcessStatusListener.Direction.Incoming);
      send(KIND_ANSWER, peer.mPid, null);
    } else if (kind == KIND_ANSWER) {
      connect(peer, PeerProcessStatusListener.Direction.Outgoing);
    } else if (kind == KIND_MESSAGE) {
      // This sets the class loader used to unparcel the extras before the Message is read out of
      // them.
      intent.setExtrasClassLoader(Message.class.getClassLoader());
      Message message = intent.getParcelableExtra(EXTRA_MESSAGE);
      List<PeerProcessMessageListener> listeners;
      synchronized (this) {
        // The live multimap view is copied, so a listener that registers during delivery cannot
        // disturb this loop.
        listeners = ImmutableList.copyOf(mMessageListeners.get(message.what));
      }
      for (PeerProcessMessageListener listener : listeners) {
        listener.onMessageArrived(peer, message);
      }
    }
  }

  private void connect(PeerInfo peer, PeerProcessStatusListener.Direction direction) {
    List<PeerProcessStatusListener> listeners;
    synchronized (this) {
      // add returns false for a peer already known, so its listeners are not told twice.
      if (!mPeers.add(peer)) {
        return;
      }
      listeners = ImmutableList.copyOf(mStatusListeners);
    }
    for (PeerProcessStatusListener listener : listeners) {
      listener.onPeerConnected(peer, direction);
    }
  }

  /**
   * Forwards every broadcast of the action to the enclosing manager, ignoring the context and
   * receiver.
   */
  private class PeerActionReceiver implements ActionReceiver {
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
      onPeerBroadcast(intent);
    }
  }
}

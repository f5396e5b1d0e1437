package com.facebook.multiprocess.peer;

/**
 * Told when a peer process connects to or disconnects from this one.
 */
public interface PeerProcessStatusListener {
  /**
   * Incoming: the peer announced itself to this process. Outgoing: the peer answered this
   * process's announcement.
   */
  enum Direction {
    Incoming,
    Outgoing,
  }

  void onPeerConnected(PeerInfo peer, Direction direction);

  void onPeerDisconnected(PeerInfo peer);
}

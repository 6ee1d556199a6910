package com.torromex.standin;

/**
 * The tower game, under /mtg: filled in from MTGNetworkManager's calls.
 */
class TowerService implements StandInServer.Service {
    @Override
    public Object handle(String path, Request request) {
        return null;
    }
}

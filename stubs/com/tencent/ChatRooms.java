package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iLive room back end, kept by the ChatServer (rooms()): numbered rooms and their
 * members. Only a logged-in account creates or joins a room; a room ends when its last member quits.
 * The others in a room hear when a member's camera goes on or off (leaving turns it off), and a member
 * entering hears whose cameras are on. What else a member sends (microphone, which camera, beauty
 * level) the room holds; no audio or video passes.
 */
public class ChatRooms {
    public static final int ERR_NO_ROOM = 10015;
    public static final int ERR_ROOM_EXISTS = 10021;
    /** Member events, as the SDK numbers them. */
    public static final int CAMERA_ON = 3;
    public static final int CAMERA_OFF = 4;

    /** What a member's device hears of the others in its room. */
    public interface Listener {
        void onEndpoints(int event, String[] ids);
    }

    /** A member of a room and what it sends. */
    public static class Member {
        public final String id;
        final Listener listener;
        public boolean camera;
        public boolean mic;
        public int cameraId;
        public float beauty;

        Member(String id, Listener listener) {
            this.id = id;
            this.listener = listener;
        }
    }

    private final ChatServer server;
    private final Map<Integer, Map<String, Member>> rooms = new HashMap<>();

    ChatRooms(ChatServer server) {
        this.server = server;
    }

    /** Creates (create) or joins a room as the session's account, with camera and microphone off; 0 or an error code. */
    public int enter(ChatServer.Session session, int roomId, boolean create, Listener listener) {
        List<String> cameras = new ArrayList<>();
        synchronized (this) {
            if (!server.live(session)) {
                return ChatServer.ERR_NOT_LOGGED_IN;
            }
            Map<String, Member> room = rooms.get(roomId);
            if (create && room != null) {
                return ERR_ROOM_EXISTS;
            } else if (room == null) {
                if (!create) {
                    return ERR_NO_ROOM;
                }
                room = new LinkedHashMap<>();
                rooms.put(roomId, room);
            }
            room.put(session.id, new Member(session.id, listener));
            for (Member m : room.values()) {
                if (m.camera) {
                    cameras.add(m.id);
                }
            }
        }
        if (!cameras.isEmpty()) {
            listener.onEndpoints(CAMERA_ON, cameras.toArray(new String[0]));
        }
        return 0;
    }

    /** What the session's account now sends into the room; the others hear its camera go on or off. */
    public void send(ChatServer.Session session, int roomId, boolean camera, boolean mic, int cameraId, float beauty) {
        boolean changed;
        synchronized (this) {
            Member me = member(session, roomId);
            if (me == null) {
                return;
            }
            changed = me.camera != camera;
            me.camera = camera;
            me.mic = mic;
            me.cameraId = cameraId;
            me.beauty = beauty;
        }
        if (changed) {
            tellOthers(roomId, session.id, camera ? CAMERA_ON : CAMERA_OFF);
        }
    }

    /** The session's account leaves the room; false if it was not in it. */
    public boolean quit(ChatServer.Session session, int roomId) {
        Member me;
        synchronized (this) {
            me = member(session, roomId);
            if (me == null) {
                return false;
            }
            rooms.get(roomId).remove(me.id);
            if (rooms.get(roomId).isEmpty()) {
                rooms.remove(roomId);
            }
        }
        if (me.camera) {
            tellOthers(roomId, me.id, CAMERA_OFF);
        }
        return true;
    }

    /** The room's members by id (empty when there is no such room). */
    public synchronized Map<String, Member> members(int roomId) {
        Map<String, Member> room = rooms.get(roomId);
        return room == null ? new HashMap<String, Member>() : new LinkedHashMap<>(room);
    }

    private Member member(ChatServer.Session session, int roomId) {
        Map<String, Member> room = rooms.get(roomId);
        return session == null || room == null ? null : room.get(session.id);
    }

    private void tellOthers(int roomId, String id, int event) {
        for (Member m : members(roomId).values()) {
            if (!m.id.equals(id)) {
                m.listener.onEndpoints(event, new String[]{id});
            }
        }
    }
}

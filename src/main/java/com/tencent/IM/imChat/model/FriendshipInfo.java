/*
 * A lazily created singleton that caches the friend list by id. Creating it subscribes it to
 * RefreshEvent and FriendshipEvent and starts a load, and every notice from either reloads the
 * whole list. A successful load replaces the map and notifies this class's own observers; a failed
 * one keeps the old map.
 */
package com.tencent.IM.imChat.model;

import com.tencent.IM.presentation.event.FriendshipEvent;
import com.tencent.IM.presentation.event.RefreshEvent;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友列表缓存: reloaded after login and whenever the friends change; observers hear of each reload.
 */
public class FriendshipInfo extends Observable implements Observer {
    private static FriendshipInfo instance;
    /**
     * Empty until the first load succeeds, so until then isFriend is false for everyone.
     */
    private final Map<String, FriendProfile> friends = new HashMap<>();

    private FriendshipInfo() {
        RefreshEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
        refresh();
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The event and its data are ignored; any change causes a full reload.
        refresh();
    }

    private void refresh() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                // Cleared before refilling so friends removed on the server drop out of the cache.
                friends.clear();
                for (TIMUserProfile profile : profiles) {
                    friends.put(profile.getIdentifier(), new FriendProfile(profile));
                }
                // setChanged is needed, or notifyObservers does nothing.
                setChanged();
                notifyObservers();
            }
        });
    }

    public boolean isFriend(String identify) {
        return friends.containsKey(identify);
    }

    /** The friend's profile, or one showing only the id for someone who is not a friend. */
    public FriendProfile getProfile(String identify) {
        FriendProfile profile = friends.get(identify);
        return profile != null ? profile : new FriendProfile(identify);
    }
}

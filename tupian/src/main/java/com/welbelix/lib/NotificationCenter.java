/*
 * Keeps one lazily created shared instance whose name-to-observer-list map is guarded by the
 * instance's lock. postNotification copies the list under the lock and calls the observers outside
 * it. An observer can therefore add or remove observers while being notified without breaking the
 * loop; such changes take effect from the next post.
 */
package com.welbelix.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Named notifications: postNotification calls update(null, data) on each observer of that name,
 * on the caller's thread, in the order they were added.
 */
public class NotificationCenter {
    private static NotificationCenter _instance;
    private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

    public static synchronized NotificationCenter defaultCenter() {
        if (_instance == null) {
            _instance = new NotificationCenter();
        }
        return _instance;
    }

    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(name, list);
        }
        // No duplicate check: an observer added twice is called twice per post.
        list.add(observer);
    }

    public synchronized void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            // Removes only the first occurrence, so a doubly added observer needs two removals.
            list.remove(observer);
        }
    }

    public void postNotification(String name, Object data) {
        List<Observer> list;
        synchronized (this) {
            List<Observer> current = observers.get(name);
            if (current == null) {
                return;
            }
            list = new ArrayList<Observer>(current);
        }
        for (Observer observer : list) {
            // The Observable argument is always null; observers get only the data.
            observer.update(null, data);
        }
    }
}

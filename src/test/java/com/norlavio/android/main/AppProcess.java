package com.norlavio.android.main;

import com.norlavio.android.utils.xmpp.AppConnectionListener;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A new app process for each test: its singletons renewed before it starts and after it ends.
 */
public class AppProcess {

    /**
     * Robolectric keeps the app's classes, and so its singletons, from one test to the next: this
     * ends the XMPP connection and gives every singleton (a static "instance" of its own class) a
     * new instance, as a new process would have; unlike Session.endProcess it also drops the
     * loaded notifications, the badge count and the other cached state.
     */
    public static void renew() throws Exception {
        XMPPTCPConnection old = ConnectionProvider.getInstance().getConnectionInstance();
        if (old != null) {
            old.removeConnectionListener(AppConnectionListener.getInstance());
            old.instantShutdown();
        }
        Path classes = Paths.get(System.getProperty("user.dir"), "target", "classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            if (!new String(Files.readAllBytes(file), "ISO-8859-1").contains("instance")) {
                continue;
            }
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, AppProcess.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals("instance") && field.getType() == type
                        && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
    }
}

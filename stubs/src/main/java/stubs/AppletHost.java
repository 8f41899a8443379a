/*
 * Stand-in for a browser's applet container, not a browser: it creates the applet named on the
 * command line, gives it a stub that answers getParameter from the name=value pairs after the class
 * name and whose context prints each document it is asked to show, puts it in a window, calls init()
 * from the main thread, then start(), and shows the window.
 *
 * java stubs.AppletHost MapApplet [board=127.0.0.1]
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.swing.JFrame;

public class AppletHost {

    public static Applet launch(String className, String... parameters) throws Exception {
        Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument"))
                        System.out.println("showDocument " + args[0] + (args.length > 1 ? " in \"" + args[1] + "\"" : ""));
                    return null;
                });
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] {AppletStub.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAppletContext": return context;
                        case "isActive": return true;
                        case "getParameter":
                            for (String parameter : parameters)
                                if (parameter.startsWith(args[0] + "="))
                                    return parameter.substring(parameter.indexOf('=') + 1);
                            return null;
                        default: return null;
                    }
                });
        applet.setStub(stub);
        JFrame frame = new JFrame(className);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
        return applet;
    }

    public static void main(String[] args) throws Exception {
        launch(args[0], Arrays.copyOfRange(args, 1, args.length));
    }
}

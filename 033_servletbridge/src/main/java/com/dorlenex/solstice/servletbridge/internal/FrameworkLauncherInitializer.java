/*
 * Builds and starts the OSGi framework launcher. It creates the launcher, calls its init through
 * reflection with a javax wrapper of the Jakarta configuration, deploys it, patches the extension
 * bundle manifest in the deployed plugins directory, and then starts it. Each failure reaches the
 * caller as ServletException or a runtime exception.
 */
package com.dorlenex.solstice.servletbridge.internal;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;

public class FrameworkLauncherInitializer implements Callable<FrameworkLauncher> {
    private final ServletConfig servletConfig;
    
    public FrameworkLauncherInitializer(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    @Override
    public FrameworkLauncher call() throws ServletException {
        FrameworkLauncher framework = createFrameworkLauncher();
        initFramework(framework);
        deployFramework(framework);
        framework.start();
        return framework;
    }
    
    private FrameworkLauncher createFrameworkLauncher() throws ServletException {
        String frameworkLauncherClassParameter = servletConfig.getInitParameter("frameworkLauncherClass");
        if (frameworkLauncherClassParameter != null) {
            try {
                // The class named by this parameter is loaded by this class's loader and needs a
                // no-argument constructor. A class that is not a FrameworkLauncher fails the cast,
                // which is rethrown as ServletException.
                Class<?> frameworkLauncherClass = FrameworkLauncherInitializer.class.getClassLoader().loadClass(frameworkLauncherClassParameter);
                return (FrameworkLauncher)frameworkLauncherClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new ServletException(e);
            }            
        } else {
            return new FrameworkLauncher();
        }
    }
    
    private void initFramework(FrameworkLauncher framework) throws ServletException {
        try {
            // invoke method 'init' using reflection, which takes a javax servlet configuration
            Method method = FrameworkLauncher.class.getDeclaredMethod("init", javax.servlet.ServletConfig.class);
            method.setAccessible(true);
            method.invoke(framework, new BridgeServletConfig(servletConfig));
            
        } catch (ReflectiveOperationException | SecurityException exception) {
            throw new ServletException(exception);
        }        
    }
    
    private void deployFramework(FrameworkLauncher framework) throws ServletException {
        framework.deploy();
        new ExtensionBundleManifestUpdater(servletConfig.getServletContext()).call();
    }
}

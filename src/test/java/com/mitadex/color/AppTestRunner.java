/*
 * Keeps one ContentServer for the whole run and points each test's sandboxed PageHelper at it. The
 * runner class and the contentserver package load outside the sandboxes, so server and baseUrl
 * stay shared across tests; beforeTest starts the server on first use and writes the URLs before
 * Robolectric's own set-up runs.
 */
package com.mitadex.color;

import com.mitadex.color.model.PageHelper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import contentserver.ContentServer;

/**
 * Starts the content server stand-in once and points the app's settings at it before the app
 * (and any network class) loads.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static ContentServer server;
    private static String baseUrl;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions each sandbox would load its own AppTestRunner, find server
        // still null and start another server.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppTestRunner.class)
                .doNotAcquirePackage("contentserver")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        synchronized (AppTestRunner.class) {
            if (server == null) {
                server = new ContentServer(ContentServer.DATA);
                baseUrl = server.start();
            }
        }
        // Only the sandbox's PageHelper class is seen by the app, so the URLs go there; the zip
        // URL is the base URL followed by "/zips/".
        Class<?> settings = sandbox.bootstrappedClass(PageHelper.class);
        settings.getField("BASE_URL").set(null, baseUrl);
        settings.getField("BASE_URL_ZIP").set(null, baseUrl + "/zips/");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

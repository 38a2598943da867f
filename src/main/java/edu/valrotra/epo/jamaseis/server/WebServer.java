/*
 * Runs the embedded Jetty HTTP server that serves stream requests through WebServerHandler. init
 * builds the server, its thread pool, connector and handler chain, and start, stop and destroy act
 * on that server afterwards. They do nothing before init or after destroy. When a web services
 * username is configured, every path requires basic authentication. A custom authenticator first
 * answers favicon and robots requests, redirects browsing requests to the download site, and lets
 * a whitelisted address POST to the root path without credentials. The whitelist file is reread
 * whenever its modification time changes.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.PwUtilFns;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.network.HttpConst;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.UserAuthentication;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class WebServer implements HttpConst, TextConstants {

    /**
     * @param text
     * @return bytes for text in the default charset
     */
    public static byte[] getBytes(final String text) {
        return text.getBytes(CHARSET_DEFAULT);
    }

    /**
     * @param request
     * @return the request path (or empty)
     */
    public static String getPath(final HttpServletRequest request) {
        String path = request.getPathInfo();
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * the log4j logger instance
     */
    private static final Logger log = WebServerLogger.getLogger();

    /**
     * the Web server
     */
    private Server server;
    /**
     * the ServerOptionsManager instance
     */
    private final ServerOptionsManager serverOptions;
    /**
     * whitelisted IP addresses (optional)
     */
    private final Collection<String> whitelistCollection =
            new ArrayList<String>();
    /**
     * used to check whitelist file changes
     */
    private final File whitelistFile;
    /**
     * check whitelist file changes
     */
    private long whitelistFileLastModified;

    /**
     * @param serverOptions
     */
    public WebServer(final ServerOptionsManager serverOptions) {
        this.serverOptions = serverOptions;

        // set whitelist file info
        this.whitelistFile = new File(serverOptions.getWhiteListFile());
    }

    /**
     * @param request
     * @return true when whitelist is specified and the client host is whitelisted
     */
    private boolean checkWhiteList(final ServletRequest request) {
        // Reloads when the timestamp differs in either direction, including when a file is deleted
        // and its timestamp drops to 0, which clears the list.
        synchronized (this.whitelistCollection) {
            final long lastModified = this.whitelistFile.lastModified();
            if (lastModified != this.whitelistFileLastModified) {
                this.whitelistFileLastModified = lastModified;
                this.whitelistCollection.clear();
                UtilFns.readLines(this.whitelistCollection, this.whitelistFile);
                log.info("white list contains {} entries",
                         this.whitelistCollection.size());
            }

            // check whitelist file exists
            if (lastModified > 0L) {
                final String remoteAddress = request.getRemoteAddr();
                // Exact string match against the address as the container reports it, so the
                // entries must use the same textual form.
                if (this.whitelistCollection.contains(remoteAddress)) {
                    return true;
                }
                log.info("Remote address is not in white list ({})",
                         remoteAddress);
            }
        }
        return false;
    }

    /**
     * Destroy this Web server.
     */
    public synchronized void destroy() {
        if (this.server != null) {
            this.server.destroy();
            this.server = null;
        }
    }

    /**
     * Send a forwarding response to the client.
     *
     * @param response
     *            the http response object
     * @param location
     *            target URL
     * @return authentication status
     */
    private Authentication forward(final HttpServletResponse response,
                                   final String location) {
        // SEND_SUCCESS tells Jetty the authenticator has already produced the response, so the
        // protected handler is not called; the 303 status sends the client to the Location header.
        response.setContentType("text/plain;charset=utf-8");
        response.setStatus(303);
        response.setHeader(HttpHeader.LOCATION.asString(), location);
        // do not respond with a simple response body
        return Authentication.SEND_SUCCESS;
    }

    /**
     * Initialize the server.
     *
     * @param streams
     *            the stream manager instance
     */
    public synchronized void init(final StreamManager streams) {
        final int port = this.serverOptions.getWebserverPortNum();
        log.info("Initializing web server version {} on port {}",
                 Server.getVersion(), port);

        final int timeout = this.serverOptions.getTimeout();
        final int maxThreads = this.serverOptions.getWebserverThreadsMax();

        // Jetty reads the idle timeout in milliseconds, and the configured value is passed through
        // unchanged.
        final QueuedThreadPool threadPool = new QueuedThreadPool(maxThreads);
        threadPool.setIdleTimeout(timeout);

        this.server = new Server(threadPool);
        final ServerConnector connector = new ServerConnector(this.server);
        connector.setPort(port);
        this.server.setConnectors(new Connector[] {connector});

        // initialize handlers
        initAuth(this.server, new WebServerHandler(streams));
    }

    /**
     * Initialize the Web server authentication.
     *
     * @param server
     *            the Web server
     * @param handler
     *            the user handler
     */
    private void initAuth(final Server server, final Handler handler) {
        final String username = this.serverOptions.getWebServicesUsername();
        // With no username configured, the handler is installed directly and no authentication is
        // applied.
        if (null == username || username.isEmpty()) {
            server.setHandler(handler);
            return;
        }

        final HashLoginService loginService =
            new HashLoginService("jAmaseis server");
        final UserStore userStore = new UserStore();
        // One account in role "user", which satisfies the constraint below because that constraint
        // accepts "user" or "admin". The same password is used later for whitelist logins.
        userStore.addUser(username,
                          new Password(PwUtilFns.getPassword()),
                          new String[] {"user"});
        loginService.setUserStore(userStore);
        server.addBean(loginService);

        final ConstraintSecurityHandler security =
            new ConstraintSecurityHandler();
        server.setHandler(security);

        final Constraint constraint = new Constraint();
        constraint.setName("auth");
        constraint.setAuthenticate(true);
        constraint.setRoles(new String[] {"user", "admin"});

        final ConstraintMapping mapping = new ConstraintMapping();
        // Covers every path, so all requests pass through the authenticator below.
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);

        security.setConstraintMappings(Collections.singletonList(mapping));

        security.setAuthenticator(new BasicAuthenticator() {
            @Override
            public Authentication validateRequest(final ServletRequest req,
                                                  final ServletResponse res,
                                                  final boolean mandatory)
                throws ServerAuthException {
                final HttpServletRequest request =
                    (HttpServletRequest) req;
                final HttpServletResponse response =
                    (HttpServletResponse) res;
                final String path = getPath(request);
                // Only these two paths are compared case-insensitively.
                if ("/favicon.ico".equalsIgnoreCase(path)) {
                    return forward(response, "http://www.seismo-site.example/favicon.ico");
                }
                if ("/robots.txt".equalsIgnoreCase(path)) {
                    response.setContentType("text/plain;charset=utf-8");
                    response.setStatus(200);
                    try {
                        final PrintWriter writer = response.getWriter();
                        writer.println("User-agent: *");
                        writer.println("Disallow: /");
                        writer.flush();
                    } catch (final Exception ex) {
                        // ignore
                    }
                    // Ends the request with this body and no login, telling crawlers to skip the
                    // whole site; errors while writing the body are ignored.
                    return Authentication.SEND_SUCCESS;
                }
                final String method = request.getMethod();
                // Anything that is neither a POST nor under /request/ is redirected. Example: GET
                // / is redirected, while POST / and GET /request/x go on to authentication.
                if (!"POST".equals(method) &&
                    !path.startsWith("/request/")) {
                    return forward(response,
                                   WebServer.this.serverOptions.
                                   getDownloadSite());
                }

                // check whitelist
                final String credentials =
                    request.getHeader(HttpHeader.AUTHORIZATION.asString());
                // Reached only by a POST to the root path with no Authorization header; a
                // whitelisted address is then logged in with the configured account. If that login
                // fails, the request falls through to normal basic authentication.
                if (credentials == null &&
                    path.equals("/") &&
                    checkWhiteList(request)) {
                    final UserIdentity user =
                        login(username,
                              PwUtilFns.getPassword(),
                              request);
                    if (user != null) {
                        return new UserAuthentication(getAuthMethod(), user);
                    }
                }

                // login with user/password
                return super.validateRequest(req, res, mandatory);
            }
        });

        // Both the whitelist login and basic authentication check credentials through this
        // service.
        security.setLoginService(loginService);
        security.setHandler(handler);
    }

    /**
     * Start the server.
     */
    public synchronized void start()
            throws Exception {
        // Before init, or after destroy, start and stop do nothing.
        if (this.server != null) {
            this.server.start();
        }
    }

    /**
     * Stop the server.
     */
    public synchronized void stop()
            throws Exception {
        if (this.server != null) {
            this.server.stop();
        }
    }
}

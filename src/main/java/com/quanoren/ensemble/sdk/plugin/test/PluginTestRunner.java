/*
 * Checks a plugin bundle jar and the connector, stage and action plugins inside it, logging each
 * step and collecting errors and recommendations for a closing summary. Manifest reading,
 * class-loader creation, interface checks and instantiation go through PluginBundleValidator. The
 * behavioural checks call the plugin API directly on session, listing, metadata, stream and
 * process results. error and recommend add to two shared sets and fatal also throws, so one
 * failure ends the current test method; summary prints whatever the sets hold. A certificate
 * failure is handled by giving the certificate to the callback's key store and running the same
 * test once more with trust enabled.
 */
package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.reflect.ClassPath;
import com.google.common.reflect.ClassPath.ResourceInfo;
import com.quanoren.ensemble.connect.plugins.ConnectorSslHandlerWrapper;
import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.pipeline.plugins.StageSslHandlerWrapper;
import com.quanoren.ensemble.plugins.PluginBundleValidator;
import com.quanoren.ensemble.plugins.PluginClassLoader;
import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.plugins.exception.PluginManagerException;
import com.quanoren.ensemble.plugins.manifest.PluginBundleManifest;
import com.quanoren.ensemble.plugins.manifest.PluginManifest;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.connector.ConnectorOptionalMethod;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.exception.CertificateConfigurationException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.InvalidVersionException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.DocumentPagedResults;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.plugin.PluginVersion;
import com.quanoren.ensemble.sdk.stage.StagePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;

/**
 * One instance keeps its findings across every test method called on it, because nothing in the
 * class clears the error or recommendation sets. Run all tests before calling summary().
 */
class PluginTestRunner {
    private static final Logger logger = HdsLogger.getLogger();
    /**
     * Builds a plugin class loader from the jar and reads bundle manifests. Several test methods
     * ask it for a new class loader on each call.
     */
    private final PluginBundleValidator validator;
    /**
     * Passed to validatePluginInstance and given certificates through addToKeyStore. Connector and
     * stage tests set its trust flag before they start.
     */
    private final PluginTestCallback callback;
    /**
     * A HashSet, so identical messages are stored once and the summary lists them in no fixed
     * order.
     */
    private Set<String> recommendations = Sets.newHashSet();
    /**
     * Any entry here makes the summary report FAILED. Filled by error() and by fatal(), which
     * calls error().
     */
    private Set<String> errors = Sets.newHashSet();
    private static final String VALID = "VALID";
    private static final String INVALID = "<null>";

    /**
     * The declared MalformedURLException can only come from constructing the validator or the
     * callback.
     */
    PluginTestRunner() throws MalformedURLException {
        validator = new PluginBundleValidator();
        callback = new PluginTestCallback();
    }

    void start(final String msg) {
        logTestStart(msg);
    }

    void passed(final String msg) {
        logTestPassed(msg);
    }

    void failed(final String msg) {
        logTestFailed(msg);
    }

    /**
     * Records the message and keeps going. Callers use it for problems that should fail the run
     * without stopping the current test.
     */
    void error(final String msg) {
        errors.add(msg);
        logTestError(String.format("*** ERROR *** : %s", msg));
    }

    /**
     * Records the message as an error and then always throws. Callers depend on this: after a
     * fatal null check they dereference the value freely, because the dereference is never reached
     * when the value is null.
     */
    void fatal(final String msg) throws PluginOperationFailedException {
        error(msg);
        throw new PluginOperationFailedException(msg);
    }

    /**
     * Only logs. The message is not recorded, so it never appears in the summary and never makes
     * the run fail.
     */
    void warn(final String msg) {
        logger.warn(msg);
    }

    /**
     * Stored in the recommendations set and logged at warn level with a banner prefix.
     * Recommendations are listed in the summary but do not count as failures.
     */
    void recommend(final String msg) {
        recommendations.add(msg);
        logTestRecommendation(String.format("*** Recommendation *** : %s", msg));
    }

    void header(final String msg) {
        logTestHeader(msg);
    }

    /**
     * Prints the final result from the accumulated error and recommendation sets.
     */
    void summary() {
        logTestSummary();
    }

    /**
     * Logs at debug level, so it is visible only when debug logging is enabled for this logger.
     */
    void detail(final String msg) {
        logTestStepDetail(msg);
    }

    /**
     * Passes straight through to the validator. Any manifest problem reaches the caller as its
     * exception, without being recorded as an error.
     */
    List<PluginBundleManifest> getPluginBundleManifests(File jarFile) throws InvalidPluginException, PluginManagerException {
        return validator.getPluginBundleManifests(jarFile);
    }

    /**
     * Loads every plugin class named in every bundle manifest through one class loader for the jar
     * and creates one instance of each. An empty bundle list gives an empty result.
     */
    List<Plugin> getAllPlugins(File jarFile) throws InvalidPluginException, PluginManagerException {
        List<Plugin> plugins = Lists.newArrayList();
        try {
            PluginClassLoader pcl = validator.getPluginClassloader(jarFile);
            for (PluginBundleManifest pluginBundleManifest : getPluginBundleManifests(jarFile)) {
                for (PluginManifest pluginManifest : pluginBundleManifest.getPlugins()) {
                    // With initialize set to false, the class's static initialiser does not run
                    // here; it runs when newInstance creates the object. newInstance needs an
                    // accessible no-argument constructor.
                    final Class<?> clazz = Class.forName(pluginManifest.getPluginImplementation(), false, pcl);
                    plugins.add((Plugin) clazz.newInstance());
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | MalformedURLException e) {
            throw new PluginManagerException(e);
        }
        return plugins;
    }

    /**
     * Diagnostic pass that checks every entry of the jar, directories included, can be found
     * through the plugin class loader, and counts the entries that cannot.
     */
    void dumpResources(File jarFile) throws PluginManagerException {
        try(PluginClassLoader pcl = validator.getPluginClassloader(jarFile)) {
            long missing = 0L;
            // Guava's ClassPath scan lists the resources this loader can see, giving a first
            // lookup that needs no further class-loader calls.
            final Set<ResourceInfo> resources = ClassPath.from(pcl).getResources();
            try(JarFile jar = new JarFile(jarFile)) {
                final Enumeration<JarEntry> entries = jar.entries();
                while(entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    logger.info("Scanning: " + name);
                    // First tries a case-insensitive match against the scanned resources. Only if
                    // that fails does it ask the class loader directly.
                    URL url = findResource(name, resources);
                    if(url != null) {
                        logger.info("Found: " + url.toString());
                    } else {
                        // An entry counts as missing only when both the scan lookup and the direct
                        // getResources lookup come back empty. Every URL found directly is logged,
                        // so an entry present twice logs two lines.
                        Enumeration<URL> urls = pcl.getResources(name);
                        if(!urls.hasMoreElements()) {
                            missing++;
                            logger.info("  [*** MISSING ***]  : " + name);
                        }
                        while(urls.hasMoreElements()) {
                            url = urls.nextElement();
                            logger.info("Found: " + url.toString());
                        }
                    }
                }
            }
            // The missing count is logged once at error level after the whole jar has been
            // scanned. The run does not fail because of it.
            if(missing > 0L) {
                logger.error("Missing " + Long.toString(missing) + " resources in classloader.");
            }
        } catch (IOException e) {
            throw new PluginManagerException(e.getMessage(), e);
        }
    }

    /**
     * Linear search that returns the first resource whose name matches ignoring case, so "A.txt"
     * matches "a.txt". Guava's url() throws NoSuchElementException when the loader cannot actually
     * load the resource; that is turned into null so the caller falls back to a direct lookup.
     */
    URL findResource(String name, Set<ResourceInfo> resources) {
        for(ResourceInfo resourceInfo : resources) {
            if(resourceInfo.getResourceName().equalsIgnoreCase(name)) {
                try {
                    return resourceInfo.url();
                } catch (NoSuchElementException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Records any manifest failure as an error before rethrowing it, so the failure appears in the
     * summary and still stops the caller.
     */
    void testPluginBundleManifest(File jarFile) throws InvalidPluginException, PluginManagerException {
        try {
            testPluginBundleManifest(getPluginBundleManifests(jarFile));
        } catch (InvalidPluginException | PluginManagerException e) {
            error(e.getMessage());
            throw e;
        }
    }

    /**
     * Asks the validator to check the declared plugin class against the required plugin
     * interfaces, using a new class loader for the jar. An I/O failure is recorded and wrapped; an
     * invalid plugin is recorded and rethrown as it is.
     */
    void testPluginClassInterfaces(final File jarFile, final PluginManifest pluginMf) throws InvalidPluginException, PluginManagerException {
        try (final PluginClassLoader pcl = validator.getPluginClassloader(jarFile)) {
            validator.validatePluginInterfaces(pcl, pluginMf);
        } catch(IOException e) {
            error(e.getMessage());
            throw new PluginManagerException(e);
        } catch (InvalidPluginException e) {
            error(e.getMessage());
            throw e;
        }
    }

    /**
     * Lets the validator create and configure the plugin with the shared callback and the given
     * config, then returns the instance. Failures are recorded the same way as in the interface
     * test.
     */
    Plugin testPluginInstance(final File jarFile, final PluginManifest pluginMf, final PluginConfig pluginConfig) throws InvalidPluginException, PluginManagerException {
        try {
            final PluginClassLoader pcl = validator.getPluginClassloader(jarFile);
            return validator.validatePluginInstance(callback, pcl, pluginMf, pluginConfig);
        } catch(IOException e) {
            error(e.getMessage());
            throw new PluginManagerException(e);
        } catch (InvalidPluginException e) {
            error(e.getMessage());
            throw e;
        }
    }

    /**
     * Runs each configured action once against the single input document, through the connector's
     * action processor, inside one session. A connector whose processor is null is skipped without
     * any log line.
     */
    void testActions(final ConnectorPlugin plugin, final List<Action> configuredActions, final Document inputDocument, final boolean trustCerts) throws ConfigurationException, PluginOperationRetryException, PluginOperationFailedException {
        DocumentActionProcessor processor = plugin.getActionProcessor();
        if(processor != null) {
            logTestStepDetail("Testing DocumentActionProcessor.startSession");
            try(PluginSession pluginSession = processor.startSession()) {
                // A null or empty action list only logs a warning, so the run does not fail.
                if(configuredActions != null && !configuredActions.isEmpty()) {
                    for(final Action configuredAction : configuredActions) {
                        String name = configuredAction.getName();
                        final PluginConfig actionConfig = configuredAction.getConfig();
                        // fatal throws, so an action with no name ends the whole action test
                        // instead of moving on to the next action.
                        if(name == null) {
                            fatal("Action name is missing in config");
                            continue;
                        }
                        // The processor must know the configured name. A null result is fatal,
                        // which guarantees that the rebuild below never dereferences a null
                        // action.
                        Action action = processor.getAction(name);
                        if(action == null) {
                            fatal("DocumentActionProcessor.getAction() could not find action: '" + name + "'");
                        }
                        // Combines the processor's own action name with the configuration taken
                        // from the test setup.
                        action = Action.builder().name(action.getName()).config(actionConfig).build();
                        Iterator<Document> containerIter = null;
                        try {
                            logTestStepDetail("Testing DocumentActionProcessor.executeAction");
                            // The input is wrapped as a one-element list because executeAction
                            // takes a list of documents.
                            containerIter = processor.executeAction(pluginSession, action, Collections.singletonList(inputDocument));
                        } catch (CertificateConfigurationException certificateError) {
                            logTestStepDetail("Caught certificate error: " + certificateError);
                            if (!trustCerts) {
                                callback.addToKeyStore(certificateError);
                                callback.setTrustCerts(true);
                                logTestStepDetail("Testing DocumentActionProcessor.executeAction after trusting certificate");
                                // Retries just this action, with trust enabled, in a new session
                                // through a recursive call. If the certificate still fails during
                                // the retry, the trustCerts branch makes it fatal, so there is at
                                // most one retry.
                                testActions(plugin, Lists.newArrayList(action), inputDocument, true);
                                // The retry has already checked this action's results.
                                continue;
                            } else {
                                fatal("Connector plugin failure: " + plugin.getName() + ": " + certificateError.getMessage());
                            }
                        }
                        // Reached only when executeAction returned without throwing. A null
                        // iterator is fatal.
                        if (containerIter == null) {
                            recommend("Fix the DocumentActionProcessor.executeAction method to return a non-null Iterator.");
                            fatal("Execute action iterator was null");
                        }
                        // Only the first result is inspected. hasNext() being true while next()
                        // returns null is recorded as an error but does not stop the remaining
                        // actions.
                        if (containerIter.hasNext()) {
                            Document container = containerIter.next();
                            if (container == null) {
                                recommend("Fix the DocumentActionProcessor.executeAction to honor the Iterator.hasNext() interface.");
                                error("Execute action iterator.hasNext() returned true, but next() returned null");
                            }
                        } else {
                            warn("Execute action iterator returned 0 document(s)");
                        }
                    }
                } else {
                    warn("No action configuration found");
                }
            } catch (Exception e) {
                connectorFailure(plugin, e);
                throw e;
            }
        }
    }

    /**
     * Connector test in two phases. First it calls test() in its own session, and recursively
     * retries once after trusting a certificate. Then it runs the generic plugin checks and, in a
     * new session, checks that the methods required by the reported mode are supported and work.
     */
    void testConnectorPlugin(ConnectorPlugin plugin, PluginConfig pluginConfig, boolean trustCerts) throws ConfigurationException,
                                                                                                        InvalidPluginException,
                                                                                                        PluginManagerException,
                                                                                                        PluginOperationFailedException {
        // The trust flag is set on the shared callback before any plugin call, so the recursive
        // retry runs with it set to true.
        callback.setTrustCerts(trustCerts);
        plugin = new ConnectorSslHandlerWrapper(plugin);
        logTestStepDetail("Testing ConnectorPlugin.test");
        try {
            // This session is closed before anything else runs, so the checks below always use a
            // second, separate session.
            try(PluginSession pluginSession = plugin.startSession()) {
                plugin.test(pluginSession);
            }
        } catch (CertificateConfigurationException certificateError) {
            logTestStepDetail("Caught certificate error: " + certificateError);
            if (!trustCerts) {
                callback.addToKeyStore(certificateError);
                logTestStepDetail("Testing ConnectorPlugin.test after trusting certificate");
                // The retry repeats both phases. The return after the if/else means the rest of
                // this method runs only inside the retry, not a second time here.
                testConnectorPlugin(plugin, pluginConfig, true);
            } else {
                fatal("Connector plugin failure: " + plugin.getName() + ": " + certificateError.getMessage());
            }
            return;
        } catch (Exception e) {
            logger.trace("", e);
            fatal("Connector plugin failure: " + plugin.getName() + ": " + e.getMessage());
        }
        // Runs outside any try block, so ConfigurationException and other failures from the
        // generic checks reach the caller without the connector-failure prefix.
        testPlugin("ConnectorPlugin", plugin, pluginConfig);
        logTestStepDetail("Testing ConnectorPlugin.startSession");
        try(PluginSession pluginSession = plugin.startSession()) {
            // Logs VALID or "<null>" depending on whether a session came back. A null session only
            // earns a recommendation, and is then passed on to every later plugin call.
            logDiscoveryDebug("plugin session", pluginSession != null ? VALID : INVALID);
            if(pluginSession == null) {
                recommend("Using null for PluginSession. Please return a valid PluginSession object or PluginSession.NOOP_INSTANCE.");
            }
            logTestStepDetail("Testing ConnectorPlugin.supports");
            for (ConnectorOptionalMethod optionalMethod : ConnectorOptionalMethod.values()) {
                // Logs the supports() answer for every optional method. It only reports; nothing
                // fails here.
                logTestStepDetail("Supports " + optionalMethod.toString() + ": " + plugin.supports(optionalMethod));
            }
            logTestStepDetail("Testing ConnectorPlugin.getMode");
            // The mode is read again at every use instead of being kept in a variable. Modes other
            // than the two handled below are fatal.
            switch (plugin.getMode()) {
                case CRAWL_LIST:
                    logTestStepDetail("Connector mode is " + plugin.getMode().toString());
                    // CRAWL_LIST needs both LIST and ROOT. The first unsupported one is fatal, and
                    // because the set is a HashSet, which one is reported first is not fixed.
                    for (ConnectorOptionalMethod method : Sets.newHashSet(ConnectorOptionalMethod.LIST, ConnectorOptionalMethod.ROOT)) {
                        if (!plugin.supports(method)) {
                            recommend("Add support for method: " + method.toString() + " to use mode " + plugin.getMode().toString() + ".");
                            fatal("Missing support for method " + method.toString() + " in mode " + plugin.getMode().toString());
                        }
                    }
                    logTestStepDetail("Testing ConnectorPlugin.root");
                    final Document rootDocument = plugin.root(pluginSession);
                    if (rootDocument == null) {
                        recommend("Fix the ConnectorPlugin.root method to return a non-null Document.");
                        fatal("Root document returned was null");
                    }
                    // listContainers is checked only when the connector declares support for it,
                    // and only its first element is inspected. An empty result is a warning.
                    if (plugin.supports(ConnectorOptionalMethod.LIST_CONTAINERS)) {
                        logTestStepDetail("Testing ConnectorPlugin.listContainers");
                        final Iterator<Document> containerIter = plugin.listContainers(pluginSession, rootDocument);
                        if (containerIter == null) {
                            recommend("Fix the ConnectorPlugin.listContainers method to return a non-null Iterator.");
                            fatal("List containers iterator was null");
                        }
                        if (containerIter.hasNext()) {
                            Document container = containerIter.next();
                            if (container == null) {
                                recommend("Fix the ConnectorPlugin.listContainers to honor the Iterator.hasNext() interface.");
                                error("List containers iterator.hasNext() returned true, but next() returned null");
                            }
                        } else {
                            warn("List container iterator returned 0 document(s)");
                        }
                    }
                    logTestStepDetail("Testing ConnectorPlugin.list");
                    // Walks down from the root to the first non-container document and checks
                    // getMetadata and get on it.
                    testListDocument(plugin, pluginSession, rootDocument);
                    break;
                case CRAWL_GET_CHANGES:
                    logTestStepDetail("Connector mode is " + plugin.getMode().toString());
                    logTestStepDetail("Testing ConnectorPlugin.supports");
                    for (ConnectorOptionalMethod method : Sets.newHashSet(ConnectorOptionalMethod.GET_CHANGES)) {
                        if (plugin.supports(method)) {
                            logTestStepDetail("Correctly supports method " + method.toString() + " in mode " + plugin.getMode().toString());
                        } else {
                            recommend("Fix the ConnectorPlugin.supports method to return GET_CHANGES for mode " + plugin.getMode().toString() + ".");
                            fatal("Missing support for method " + method.toString() + " in mode " + plugin.getMode().toString());
                        }
                    }
                    logTestStepDetail("Testing ConnectorPlugin.getChanges");
                    // Passes null as the second argument. A null result is fatal; a null or empty
                    // document list ends the mode check without a warning.
                    DocumentPagedResults results = plugin.getChanges(pluginSession, null);
                    if (results == null) {
                        recommend("Fix the ConnectorPlugin.getChanges method to return non-null DocumentPagedResults.");
                        fatal("Get changes DocumentPagedResults was null");
                    } else if (results.getDocuments() != null && !results.getDocuments().isEmpty()) {
                        final Document document = results.getDocuments().get(0);
                        // Only the first changed document is checked. Its URI string must parse
                        // with URI.create, otherwise the IllegalArgumentException is caught below
                        // and becomes fatal.
                        testGetMetadata(plugin, pluginSession, document, URI.create(document.getUri()), "getChanges", "getMetadata");
                        testGet(plugin, pluginSession, document);
                    }
                    break;
                default:
                    recommend("Fix the ConnectorPlugin.getMode method to return a valid ConnectorMode.");
                    fatal("Unexpected connector mode: " + plugin.getMode());
            }
        } catch (Exception e) {
            connectorFailure(plugin, e);
            throw e;
        }
    }

    /**
     * Records an exception that ended a connector test as a connector plugin failure, by fatal(),
     * unless fatal() already recorded its message inside the test.
     */
    private void connectorFailure(final ConnectorPlugin plugin, final Exception e) throws PluginOperationFailedException {
        logger.trace("", e);
        if (!errors.contains(e.getMessage())) {
            fatal("Connector plugin failure: " + plugin.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Stage test: generic plugin checks, then, in one session, a single process() call on the
     * input document when one is given. Fields and streams added by the first output document are
     * logged.
     */
    void testStagePlugin(StagePlugin plugin, PluginConfig pluginConfig, Document inputDocument, boolean trustCerts) throws ConfigurationException,
                                                                                                                          InvalidPluginException,
                                                                                                                          PluginManagerException,
                                                                                                                          PluginOperationFailedException {
        callback.setTrustCerts(trustCerts);
        plugin = new StageSslHandlerWrapper(plugin);
        // Runs before the try block, so failures in the generic checks, certificate errors
        // included, reach the caller directly and are not retried.
        testPlugin("StagePlugin", plugin, pluginConfig);
        try {
            logTestStepDetail("Testing StagePlugin.startSession");
            try(PluginSession pluginSession = plugin.startSession()) {
                logDiscoveryDebug("plugin session", pluginSession != null ? VALID : INVALID);
                if (pluginSession == null) {
                    recommend("Using null for PluginSession. Please return a valid PluginSession object.");
                }
                // With a null input document, only startSession and the session close are
                // exercised.
                if (inputDocument != null) {
                    logTestStepDetail("Testing StagePlugin.process");
                    long count = 0L;
                    Iterator<Document> iter = plugin.process(pluginSession, inputDocument);
                    if (!iter.hasNext()) {
                        logTestStepDetail("Iterator did not return any document(s)");
                    } else {
                        // Null outputs are skipped and not counted; only the first non-null output
                        // is compared. For outputs [d1, null, d2] the count is 2 and only d1 is
                        // diffed against the input.
                        while (iter.hasNext()) {
                            Document outputDocument = iter.next();
                            if (outputDocument != null) {
                                count++;
                                if (count == 1L) {
                                    logDiffDocuments(inputDocument, outputDocument);
                                }
                            }
                        }
                        logTestStepDetail("Iterator returned " + Long.toString(count) + " document(s)");
                    }
                }
            }
        } catch (CertificateConfigurationException certificateError) {
            logTestStepDetail("Caught certificate error: " + certificateError);
            if(!trustCerts) {
                callback.addToKeyStore(certificateError);
                logTestStepDetail("Testing StagePlugin after trusting certificate");
                testStagePlugin(plugin, pluginConfig, inputDocument, true);
            } else {
                fatal("Stage plugin failure: " + plugin.getName() + ": " + certificateError.getMessage());
            }
        } catch (Exception e) {
            logger.trace("", e);
            fatal("Stage plugin failure: " + plugin.getName() + ": " + e.getMessage());
        }
    }

    /* Private helper methods. */

    private void logTestSummary() {
        logTestStep("");
        // Success means only that no error was ever recorded. Warnings and notes logged with
        // logTestRecommendation directly do not affect the result.
        if(errors.isEmpty()) {
            logTestStep("********* Success *********");
        } else {
            logTestError("********* FAILED *********");
            logTestError("Found " + errors.size() + " error(s):");
            logTestError("");
            int count = 0;
            for(String error : errors) {
                count++;
                // Numbering is used only when there is more than one entry. Errors {"a","b"} print
                // as "    1. a" and "    2. b", while a single error "a" prints as "    a", each
                // followed by a blank line.
                logTestError("    " + (errors.size() > 1 ? count + ". " : "") + error);
                logTestError("");
            }
        }
        if(!recommendations.isEmpty()) {
            logTestRecommendation("Found " + recommendations.size() + " recommendation(s): ");
            logTestRecommendation("");
            int count = 0;
            for(String recommendation : recommendations) {
                count++;
                // Same layout as the error list, at warn level. It is printed whether the run
                // passed or failed.
                logTestRecommendation("    " + (recommendations.size() > 1 ? count + ". " : "") + recommendation);
                logTestRecommendation("");
            }
        }
        logTestStep("");
    }

    private void logTestHeader(final String message) {
        logTestStep(message);
    }

    private void logTestStart(final String testName) {
        logTestStep("");
        logTestStep(String.format("[Test: %s]", testName));
    }

    private void logTestPassed(final String msg) {
        logTestStep("[PASSED] "+msg);
    }

    private void logTestFailed(final String msg) {
        logTestError("[FAILED] "+msg);
    }

    /**
     * Maps the report onto log levels: steps at info, details at debug, errors at error and
     * recommendations at warn.
     */
    private void logTestStep(String message) {
        logger.info(message);
    }

    private void logTestStepDetail(String message) {
        logger.debug(message);
    }

    private void logTestError(String errorMessage) {
        logger.error(errorMessage);
    }

    private void logTestRecommendation(String message) {
        logger.warn(message);
    }

    /**
     * Depth-first walk that lists a container, checks the first non-container child it meets, and
     * otherwise descends into the last container seen at that level. For example, root lists
     * [A(container), B(container)], so the walk descends into B; B lists [x], so getMetadata and
     * get are checked on x.
     */
    private void testListDocument(ConnectorPlugin plugin, PluginSession pluginSession, Document rootDocument) throws ConfigurationException, PluginOperationFailedException {
        boolean done = false;
        Document lastContainer = null;
        final Iterator<Document> documentIter = plugin.list(pluginSession, rootDocument);
        if(documentIter == null) {
            recommend("Fix the ConnectorPlugin.list method to return a non-null Iterator.");
            // fatal throws, so the hasNext call below never runs on a null iterator.
            fatal("List iterator was null");
        }
        // An empty listing is only a warning plus a hint about the test data. With nothing listed,
        // lastContainer stays null and the walk stops here.
        if(!documentIter.hasNext()) {
            recommend("Configure the plugin test harness to read a data source with 1 or more Documents.");
            warn("List iterator returned 0 document(s)");
        }
        while (documentIter.hasNext()) {
            final Document document = documentIter.next();
            // A null element breaks the walk and is recorded as an error. Setting done stops any
            // descent into containers already seen.
            if (document == null) {
                recommend("Fix the ConnectorPlugin.list method to honor the Iterator.hasNext() interface.");
                error("List iterator.hasNext() returned true, but next() returned null");
                done = true;
                break;
            } else if (!document.isContainer()) {
                // The first non-container ends the walk, so at most one document is checked in the
                // whole tree. Its URI string must parse with URI.create.
                testGetMetadata(plugin, pluginSession, document, URI.create(document.getUri()), "list", "getMetadata");
                testGet(plugin, pluginSession, document);
                done = true;
                break;
            } else {
                lastContainer = document;
            }
        }
        // Recurses only when the level held nothing but containers. Each level adds a stack frame,
        // so a very deep hierarchy of containers deepens the recursion.
        if(!done && lastContainer != null) {
            testListDocument(plugin, pluginSession, lastContainer);
        }
    }

    /**
     * Checks shared by connector and stage plugins: default config present, the supplied config
     * accepted, then description, category, SSL host and port, and subcategory.
     */
    private void testPlugin(String pluginType, Plugin plugin, PluginConfig pluginConfig) throws ConfigurationException,
                                                                                                InvalidPluginException,
                                                                                                PluginManagerException {
        try {
            final PluginConfig pluginDefaultConfig = plugin.getDefaultConfig();
            logDiscoveryDebug("default config", pluginDefaultConfig != null ? VALID : INVALID);
            // A null default config is recorded as an error, but the checks go on.
            if(pluginDefaultConfig == null) {
                recommend("Fix plugin '"+plugin.getName()+"' getConfig method to return a non-null PluginConfig object.");
                error("Plugin '"+plugin.getName()+"' returned a null default configuration");
            }
            logTestStepDetail("Testing " + pluginType + ".validateConfig");
            // An invalid supplied config throws here. The catch below records it as a "Plugin
            // error" and rethrows it to the caller.
            plugin.validateConfig(pluginConfig);
            logTestStepDetail("Testing " + pluginType + ".getDescription");
            logDiscoveryDebug("description", plugin.getDescription());
            if(Strings.isNullOrEmpty(plugin.getDescription())) {
                recommend("Description is empty. Please add a helpful description to this plugin.");
            }
            logTestStepDetail("Testing " + pluginType + ".getCategory");
            // A null category makes toString throw a NullPointerException, which the catch below
            // records as a plugin error and rethrows.
            logDiscoveryDebug("category", plugin.getCategory().toString());
            logTestStepDetail("Testing " + pluginType + ".getHost");
            logDiscoveryDebug("SSL host", (plugin.getHost() != null ? plugin.getHost() : "<null>") + ":" + (plugin.getPort() != null ? plugin.getPort().toString() : "<null>"));
            // A missing host or port is only logged as a note; it is not added to recommendations,
            // so it is absent from the summary.
            if(Strings.isNullOrEmpty(plugin.getHost()) || plugin.getPort() == null) {
                logTestRecommendation("Note: SSL is not supported by plugin. Implement getHost() and getPort() to support SSL.");
            }
            logTestStepDetail("Testing " + pluginType + ".getSubCategory");
            if(Strings.isNullOrEmpty(plugin.getSubCategory())) {
                recommend("Plugin subcategory is empty and should be specified! Use your company name, for example.");
            }
        } catch(Exception e) {
            logger.trace("", e);
            error("Plugin error: "+e.getMessage());
            throw e;
        }
    }

    /**
     * An empty manifest list is thrown as invalid. Otherwise each bundle's own checks run first,
     * and then its plugin manifests are logged.
     */
    private void testPluginBundleManifest(List<PluginBundleManifest> bundleMfs) throws InvalidPluginException {
        if(bundleMfs.isEmpty()) {
            throw new InvalidPluginException("Missing 'plugin.json' bundle manifest file");
        }
        for(PluginBundleManifest bundleMf : bundleMfs) {
            testPluginBundleManifest(bundleMf);
            testPluginManifests(bundleMf);
        }
    }

    /**
     * Logs the bundle's fields and checks that its version string parses. A bad version is
     * recorded but does not stop the test; an empty plugin list does.
     */
    private void testPluginBundleManifest(PluginBundleManifest bundleMf) throws InvalidPluginException {
        logDiscoveryInfo("plugin bundle display name", bundleMf.getDisplayName());
        logDiscoveryDebug("plugin bundle version", bundleMf.getVersion());
        logDiscoveryDebug("plugin bundle name", bundleMf.getBundleName());
        logDiscoveryDebug("plugin bundle description", bundleMf.getDescription());
        if(Strings.isNullOrEmpty(bundleMf.getDescription())) {
            recommend("Add a plugin bundle description to communicate the purpose of this bundle.");
        }
        try {
            // Parses only to validate the version; the parsed value is discarded.
            PluginVersion.fromString(bundleMf.getVersion());
        } catch(InvalidVersionException e) {
            error("Invalid plugin bundle version format: \"" + bundleMf.getVersion()+"\"");
            recommend("Use a valid plugin bundle version format (e.g. \"" + "1.0.0.0" + "\"");
        }
        for(PluginManifest pluginManifest : bundleMf.getPlugins()) {
            logDiscoveryDebug("plugin", pluginManifest.getPluginName());
        }
        // Checked after the plugin loop, which simply logs nothing for an empty list before this
        // exception is thrown.
        if(bundleMf.getPlugins().size() < 1) {
            throw new InvalidPluginException("Plugin bundle does not contain any plugins");
        }
        logTestStepDetail("Successfully parsed plugin bundle manifest");
    }

    private void testPluginManifests(PluginBundleManifest bundleMf) {
        for(PluginManifest pluginMf : bundleMf.getPlugins()) {
            testPluginManifest(pluginMf);
        }
    }

    /**
     * Only logs the manifest fields at debug level; nothing here can fail.
     */
    private void testPluginManifest(PluginManifest pluginMf) {
        logDiscoveryDebug("plugin type", pluginMf.getPluginType());
        logDiscoveryDebug("plugin name", pluginMf.getPluginName());
        logDiscoveryDebug("plugin class", pluginMf.getPluginImplementation());
        logTestStepDetail("Successfully parsed plugin manifest");
    }

    /**
     * Fetches metadata for the URI and, when a document comes back, compares it with the listed
     * document in both directions. A null metadata result is skipped silently.
     */
    private void testGetMetadata(ConnectorPlugin plugin, PluginSession pluginSession, Document documentToCompare, URI uri, String source, String target) throws ConfigurationException, PluginOperationFailedException {
        logTestStepDetail("Testing ConnectorPlugin.getMetadata");
        final Document metadataDocument = plugin.getMetadata(pluginSession, uri);
        if (metadataDocument != null) {
            // Two one-way comparisons. Listed fields {a,b} against metadata fields {b,c} record
            // "Missing a" in the first pass and "Missing c" in the second.
            testCompareDocuments(source, documentToCompare, target, metadataDocument);
            testCompareDocuments(target, metadataDocument, source, documentToCompare);
        }
    }

    /**
     * Only checks that the stream is not null; no bytes are read from it.
     */
    private void testGet(ConnectorPlugin plugin, PluginSession pluginSession, Document document) throws ConfigurationException, PluginOperationFailedException {
        logTestStepDetail("Testing ConnectorPlugin.get");
        final InputStream stream = plugin.get(pluginSession, URI.create(document.getUri()));
        if (stream == null) {
            recommend("Fix the ConnectorPlugin.get method to return a non-null stream.");
            error("ConnectorPlugin.get() returned a null stream");
        } else {
            logTestStepDetail("Successfully read document stream");
            try {
                stream.close();
            } catch (IOException e) {
                logger.trace("", e);
            }
        }
    }

    /**
     * Reports only fields and streams present in the output but absent from the input. Removed or
     * changed fields are not reported, and all output goes to debug level.
     */
    private void logDiffDocuments(Document doc1, Document doc2) {
        logTestStepDetail("Comparing input document field(s) and stream(s) with output document");
        for(final Map.Entry<String, DocumentFieldValue<?>> entry : doc2.getMetadata().entrySet()) {
            final String newMetadataName = entry.getKey();
            final DocumentFieldValue<?> value = doc1.getMetadataValue(newMetadataName);
            if(value == null) {
                detail("Field added: " + newMetadataName + ": " + entry.getValue().toString());
            }
        }
        for(final String streamName : doc2.getStreamNames()) {
            if(!doc1.getStreamNames().contains(streamName)) {
                detail("Stream added: " + streamName);
            }
        }
    }
    
    /**
     * One-way check: every field and stream name in doc1 must also exist in doc2. Each missing
     * name is recorded as an error, and the "Successfully compared" lines are logged even when
     * errors were recorded.
     */
    private void testCompareDocuments(String source, Document doc1, String target, Document doc2) {
        String srcVsTarget = source + " vs. " + target;
        logTestStepDetail("Comparing document fields: " + srcVsTarget);
        for(final Map.Entry<String, DocumentFieldValue<?>> entry : doc1.getMetadata().entrySet()) {
            final String existingMetadataName = entry.getKey();
            final DocumentFieldValue<?> value = doc2.getMetadataValue(existingMetadataName);
            if(value == null) {
                error("Document field mismatch: " + source + ": Missing " + existingMetadataName + " from " + target + " output");
            }
        }
        logTestStepDetail("Successfully compared Document fields from: " + srcVsTarget);
        logTestStepDetail("Comparing document streams: " + srcVsTarget);
        for(final String streamName : doc1.getStreamNames()) {
            if(!doc2.getStreamNames().contains(streamName)) {
                error("Document stream mismatch: " + source + ": Missing " + streamName + " from " + target + " output");
            }
        }
        logTestStepDetail("Successfully compared Document streams from: " + srcVsTarget);
    }
    
    /**
     * Same message format as logDiscoveryDebug, but at info level, so the bundle display name
     * shows without debug logging.
     */
    private void logDiscoveryInfo(String discovered, String value) {
        logTestStep(String.format("Discovered %s: '%s'", discovered, value));
    }

    private void logDiscoveryDebug(String discovered, String value) {
        logTestStepDetail(String.format("Discovered %s: '%s'", discovered, value));
    }
}

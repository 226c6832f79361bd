package com.quanoren.ensemble.plugins;

import com.quanoren.ensemble.sdk.exception.CertificateConfigurationException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCategory;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import javax.net.ssl.SSLHandshakeException;

/**
 * Wrapper intended for Plugins to wrap ConfigureException responses to give finer detailed information
 * to the Ensemble UI Layer for Plugins.
 * 
 * All plugins should wrap their return values 
 *
 */
public abstract class PluginSslHandlerWrapper implements Plugin
{
    /** The Plugin to use this SSL Wrapper for */
    private final Plugin plugin;
       
    /** 
     * Constructor for the wrapper.
     *
     * @param plugin Plugin to wrap
     */
    public PluginSslHandlerWrapper (Plugin plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Returns the display name of the plugin.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return plugin.getDisplayName();
    }

    /**
     * Returns the Unique or Internal Name of the plugin.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getName()
     */
    @Override
    public String getName()
    {
        return plugin.getName();
    }

    /**
     * Returns the description of the plugin.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getDescription()
     */
    @Override
    public String getDescription()
    {
        return plugin.getDescription();
    }

    /**
     * Returns a default plugin configuration with everything pre-populated.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getDefaultConfig()
     */
    @Override
    public PluginConfig getDefaultConfig()
    {
        return plugin.getDefaultConfig();
    }

    /**
     * Validate a config. Throws exception is there's a problem.
     * <p>
     * Validation is delegated to the wrapped plugin; SSL handshake failures are
     * reported as a CertificateConfigurationException.
     *
     * @param config
     *        The plugin configuration to validate.
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#validateConfig(com.quanoren.ensemble.sdk.plugin.PluginConfig)
     */
    @Override
    public void validateConfig(final PluginConfig config) throws ConfigurationException
    {
        wrapSSLCheckConfig(plugin, new PluginBody<Void>() {
            @Override
            public Void action() throws ConfigurationException, PluginOperationFailedException {
                plugin.validateConfig(config);
                
                return null;    //Must return something
            }
        });
    }

    /**
     * Returns the plugin category.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getCategory()
     */
    @Override
    public PluginCategory getCategory()
    {
        return plugin.getCategory();
    }

    /**
     * Returns the plugin sub-category.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getSubCategory()
     */
    @Override
    public String getSubCategory()
    {
        return plugin.getSubCategory();
    }

    /**
     * Returns the plugin endpoint.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getHost()
     */
    @Override
    public String getHost()
    {
        return plugin.getHost();
    }

    /**
     * Returns the plugin Port.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#getPort()
     */
    @Override
    public Integer getPort () throws ConfigurationException {
        return plugin.getPort();
    }

    /**
     * Start a plugin session.
     *
     * @see com.quanoren.ensemble.sdk.plugin.Plugin#startSession()
     */
    @Override
    public PluginSession startSession() throws ConfigurationException, PluginOperationFailedException
    {
        return wrapSSLCheck(plugin, () -> {return plugin.startSession();});
    }
    
    /**
     * Overridable SSL Wrap check.
     * 
     * @param plugin The Plugin to use.
     * @param body The Plugin code to run.
     * @return The result of the body.
     * @throws ConfigurationException On error.
     * @throws PluginOperationFailedException On error.
     */
    protected <T> T wrapSSLCheck(Plugin plugin, PluginBody<T> body) throws ConfigurationException, PluginOperationFailedException
    {
       return new PluginAction<T>(plugin, body).run();
    }
    
    /**
     * Configuration SSL Wrap check.
     * 
     * @param plugin The Plugin to use.
     * @param body The Plugin code to run.
     * @return The result of the body.
     * @throws ConfigurationException On error, including wrapped operation failures.
     */
    protected <T> T wrapSSLCheckConfig(Plugin plugin, PluginBody<T> body) throws ConfigurationException
    {
        try {
            return new PluginAction<T>(plugin, body).run();
        }
        catch (PluginOperationFailedException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /**
     * PluginAction - Represents a given Plugin Action with an SSL Check wrapping it.
     *
     * @param <T> The return type for the Plugin Action.
     */
    protected static class PluginAction<T>
    {
        /** The Plugin reference */
        private final Plugin plugin;

        /** The PluginAction function body */
        private final PluginBody<T> body;

        /** 
         * Public Constructor of a Plugin Action
         * @param plugin The Plugin that this action is to wrap
         * @param actionBody The body of the function to execute
         */
        public PluginAction (Plugin plugin, PluginBody<T> actionBody)
        {
            this.plugin = plugin;
            this.body = actionBody;
        }

        /**
         * Run the Plugin function and check for any SSL Issues.
         * 
         * @return The result of the action body
         * @throws ConfigurationException On configuration or certificate error
         * @throws PluginOperationFailedException On operation failure
         */
        public T run () throws ConfigurationException, PluginOperationFailedException
        {
            try {
                return body.action();
            }
            catch (ConfigurationException e) {
                checkForSSLErrorAndThrow(e);
            }
            catch (PluginOperationFailedException e) {
                checkForSSLErrorAndThrow(e);
            }

            return null;
        }

        /**
         * Check for Certificate configuration error and throw a CertificateConfigurationException,
         * otherwise rethrow the original exception.
         * 
         * @throws ConfigurationException
         */
        private void checkForSSLErrorAndThrow(ConfigurationException e) throws ConfigurationException
        {
            //Check for the Cause to indicate a Certificate error
            checkForCertificateError(e);

            //Otherwise, throw the original exception its a real problem
            throw e;
        }

        /**
         * Check for Certificate configuration error and throw a CertificateConfigurationException,
         * otherwise rethrow the original exception.
         * 
         * @throws ConfigurationException
         */
        private void checkForSSLErrorAndThrow(PluginOperationFailedException e) throws ConfigurationException, PluginOperationFailedException
        {
            //Check for the Cause to indicate a Certificate error
            checkForCertificateError(e);

            //Otherwise, throw the original exception its a real problem
            throw e;
        }

        /**
         * Check for SSL problem and throw CertificateConfigurationException to indicate such
         * to the caller.
         * 
         * @param e The original Exception caught by the calling function
         * @throws ConfigurationException Always thrown if there was a certificate error
         */
        private void checkForCertificateError (Exception e) throws ConfigurationException
        {
            SSLHandshakeException sslEx = null;

            //Loop through the Cause stack to find the SSLHandshakeException is there is one
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
            {
                //If we found one, break out of the loop
                if (cause instanceof SSLHandshakeException) { 
                    sslEx = (SSLHandshakeException)cause;
                    break; 
                }
            }

            //Now, if we found the original CertificateError, throw the appropriate CertificateConfigurationException
            //based on the buried SSL exception error (e).
            if (sslEx != null) {
                Integer port = plugin.getPort();
                if (port == null || port == -1) { port = 443; }
                throw new CertificateConfigurationException(plugin.getHost(), port, plugin.getCertificateProtocol().toString(), e);
            }
        }
        
    }

    /** 
     * The action body for the PluginAction 
     * 
     * @param <T> The return type for the Plugin Action.
     */
    @FunctionalInterface
    protected interface PluginBody<T> { T action() throws ConfigurationException, PluginOperationFailedException; }

}

/*
 * Defines the shared string keys and the prebuilt configuration properties that visualization
 * queries use to filter and break down their results. Each property is made once, at class load,
 * with ConfigProperty.Builder and kept as a static final ConfigPropertyInfo. Most are optional
 * filters that default to an empty string or to ALL. The tenant and namespace properties take
 * their visibility from the radio selection property, so that selection must be built before them.
 * The breakdown property's options reuse the names of several filter properties defined here.
 */
package com.quanoren.ensemble.visualization;

import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyInfo;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.signalsource.SignalSourceConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Holds constants used by the Visualization plugin framework.
 *
 */
public class VisualizationConstants
{
    /**
     * Query parameter keys; SERIES_OPTION_NAME is also the name given to PROPERTY_AGG_TYPE, so one
     * string names both the option and the property.
     */
    public static final String FIELD_QUERY_PARAM = "field";
    public static final String USER_FRIENDLY_FIELD_QUERY_PARAM = "userFriendlyFieldName";
    public static final String AGG_INTERVAL_QUERY_PARAM = "aggInterval";
    public static final String SERIES_OPTION_NAME = "series";

    // Chart configuration properties
    public static final ConfigPropertyInfo PROPERTY_SYSTEM;
    /**
     * Left blank until the static block below assigns it, which the final modifier requires to
     * happen exactly once.
     */
    public static final ConfigPropertyInfo PROPERTY_NODE;
    static
    {
        // Required, yet its default value is the empty string, so a usable configuration has to
        // supply a system name.
        PROPERTY_SYSTEM = new ConfigProperty.Builder()
                .setName("signalSystem")
                .setValue("")
                .setRequired(true)
                .setUserVisibleName("HCP System Name")
                .setUserVisibleDescription("Domain name of the system being used to filter query results").build();

        // Uses the same "signalElement" name that PROPERTY_BREAKDOWN_TYPE offers as its default
        // breakdown choice.
        PROPERTY_NODE = new ConfigProperty.Builder()
                .setName("signalElement")
                .setValue("")
                .setRequired(false)
                .setUserVisibleName("HCP Node")
                .setUserVisibleDescription("IP of the node being used to filter query results").build();
    }

    /**
     * Kept as constants so the radio options, its default and the visibility triggers all compare
     * against the same strings.
     */
    public static final String ALL = "All";
    public static final String TENANT = "Tenant";
    public static final String NAMESPACE = "Namespace";
    public static final ConfigPropertyInfo PROPERTY_TENANT_NAMESPACE_SELECTION;
    public static final ConfigPropertyInfo PROPERTY_TENANT;
    public static final ConfigPropertyInfo PROPERTY_NAMESPACE_TENANT;
    /**
     * The selection property must be built before the tenant and namespace properties, because
     * they read its name; Java runs static blocks and initializers in textual order.
     */
    static
    {
        // Radio choice with default ALL; choosing TENANT or NAMESPACE is the value the two
        // visibility triggers below are keyed to.
        PROPERTY_TENANT_NAMESPACE_SELECTION = new ConfigProperty.Builder()
                .setName("tenantNamespaceSelection")
                .setType(PropertyType.RADIO)
                .setOptions(Arrays.asList(ALL, TENANT, NAMESPACE))
                .setValue(ALL)
                .setRequired(false)
                .setUserVisibleName("HCP Namespace and Tenant")
                .setUserVisibleDescription("The HCP namespace and tenant being used to filter query results").build();

        // Visibility is tied to the selection property holding TENANT, for example
        // tenantNamespaceSelection = "Tenant".
        PROPERTY_TENANT = new ConfigProperty.Builder()
                .setName("tenant")
                .setValue("")
                .setRequired(false)
                .setPropertyVisibilityTrigger(PROPERTY_TENANT_NAMESPACE_SELECTION.getName(), TENANT)
                .setUserVisibleName("HCP Tenant")
                .setUserVisibleDescription("The HCP tenant being used to filter query results").build();

        // Same pattern keyed to NAMESPACE; the value is expected in the namespace.tenant form
        // given in its description.
        PROPERTY_NAMESPACE_TENANT = new ConfigProperty.Builder()
                .setName("namespaceTenant")
                .setValue("")
                .setRequired(false)
                .setPropertyVisibilityTrigger(PROPERTY_TENANT_NAMESPACE_SELECTION.getName(), NAMESPACE)
                .setUserVisibleName("HCP Namespace and Tenant")
                .setUserVisibleDescription("The fully qualified HCP namespace (namespace.tenant) being used to filter query results").build();
    }

    public static final ConfigPropertyInfo PROPERTY_USER = new ConfigProperty.Builder()
            .setName("userName")
            .setValue("")
            .setRequired(false)
            .setUserVisibleName("User name")
            .setUserVisibleDescription("The name of the user being used to filter query results").build();

    public static final ConfigPropertyInfo PROPERTY_SOURCE_IP = new ConfigProperty.Builder()
            .setName("sourceIP")
            .setValue("")
            .setRequired(false)
            .setUserVisibleName("Client IP Address")
            .setUserVisibleDescription("The IP address of the client being used to filter query results").build();

    /**
     * Options are the enum constant names, such as "SYSTEM" and "NODE", while the default is the
     * empty string, which is neither option.
     */
    public static final ConfigPropertyInfo PROPERTY_ELEMENT_TYPE = new ConfigProperty.Builder()
            .setName("signalElementType")
            .setType(PropertyType.RADIO)
            .setValue("")
            .setRequired(false)
            .setOptions(Arrays.asList(SignalSourceConstants.ElementType.SYSTEM.name(), SignalSourceConstants.ElementType.NODE.name()))
            .setUserVisibleName("Element Type")
            .setUserVisibleDescription("Used to determine what the element field represents").build();

    /**
     * Arrays.asList gives a fixed-size list, and copying it into an ArrayList gives the builder a
     * list that can grow; ALL is placed first and also set as the default.
     */
    public static final ConfigPropertyInfo PROPERTY_GATEWAY = new ConfigProperty.Builder()
            .setName("gateway")
            .setType(PropertyType.SELECT)
            .setOptions(new ArrayList<>(Arrays.asList(ALL, SignalSourceConstants.GatewayType.REST.name(), SignalSourceConstants.GatewayType.S3.name(), SignalSourceConstants.GatewayType.MAPI.name(), SignalSourceConstants.GatewayType.MQE.name(), SignalSourceConstants.GatewayType.SWIFT.name(), SignalSourceConstants.GatewayType.OTHER.name())))
            .setValue(ALL)
            .setRequired(false)
            .setUserVisibleName("Gateway")
            .setUserVisibleDescription("The type of the request gateway (eg REST, S3, MQE, MAPI) being used to filter query results").build();

    /**
     * Options start as an empty list, so this property offers no series choices by itself even
     * though it is marked required.
     */
    public static final ConfigPropertyInfo PROPERTY_AGG_TYPE = new ConfigProperty.Builder()
            .setName(SERIES_OPTION_NAME)
            .setType(PropertyType.MULTI_SELECT)
            .setOptions(Collections.<String>emptyList())
            .setValue("")
            .setRequired(true)
            .setUserVisibleName("Series")
            .setUserVisibleDescription("A list of series that should be visualized").build();

    /**
     * Same layout as the gateway property: ALL first and default, then the request type enum names
     * in a growable list.
     */
    public static final ConfigPropertyInfo PROPERTY_METHOD = new ConfigProperty.Builder()
            .setName("requestMethod")
            .setType(PropertyType.SELECT)
            .setOptions(new ArrayList<>(Arrays.asList(ALL, SignalSourceConstants.RequestType.GET.name(), SignalSourceConstants.RequestType.HEAD.name(), SignalSourceConstants.RequestType.PUT.name(), SignalSourceConstants.RequestType.POST.name(), SignalSourceConstants.RequestType.DELETE.name())))
            .setValue(ALL)
            .setRequired(false)
            .setUserVisibleName("Request Method")
            .setUserVisibleDescription("The method of the request (eg GET, PUT, DELETE) being used to filter query results").build();

    /**
     * Seven of the nine options repeat the names of filter properties in this class, for example
     * "requestMethod" and "userName"; the default is "signalElement".
     */
    public static final ConfigPropertyInfo PROPERTY_BREAKDOWN_TYPE = new ConfigProperty.Builder()
            .setName("breakdown")
            .setType(PropertyType.SELECT)
            .setOptions(new ArrayList<>(Arrays.asList(
                    "signalElement",
                    "requestMethod",
                    "responseCode",
                    "gateway",
                    "userName",
                    "sourceIP",
                    "tenant",
                    "namespace",
                    "namespaceTenant")))
            .setValue("signalElement")
            .setRequired(true)
            .setUserVisibleName("Breakdown Element")
            .setUserVisibleDescription("Which element should be used to do the breakdown chart").build();

    public static final ConfigPropertyInfo PROPERTY_BREAKDOWN_TYPE_SERIES_NAME = new ConfigProperty.Builder()
            .setName("breakdownSeries")
            .setValue("")
            .setRequired(false)
            .setUserVisibleName("Breakdown Element Series Name")
            .setUserVisibleDescription("The value which should be shown as the series name for the breakdown element").build();

    /**
     * No setRequired call is made, so whether this property is required depends on the builder's
     * default.
     */
    public static final ConfigPropertyInfo PROPERTY_TEXT = new ConfigProperty.Builder()
            .setName("text")
            .setValue("")
            .setUserVisibleName("Text")
            .setUserVisibleDescription("Text to display").build();

    /**
     * Display name for the group of configurable query parameters.
     */
    public static final String QUERY_PARAMETERS_GROUP_NAME = "Configurable Parameters";
}

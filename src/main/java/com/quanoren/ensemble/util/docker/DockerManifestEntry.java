/*
 * Gson data class for one object of a Docker image archive's manifest.json array: the config entry
 * name, the repo:tag names and the ordered layer paths. CombineRepository reads these through the
 * getters to decide which archive entries to keep, and serializes the kept objects back into the
 * merged manifest.
 */
package com.quanoren.ensemble.util.docker;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dockerfile entry for manifest.json in docker tar file
 * [
 * <ul>
 * <li>{"Config":"29bfa8ee774190888f0939ad41f2a649785dd967b97416fe7ab33c555dacbf77.json","RepoTags":["registry.example:5000/pdi-alpine:v1","jenkins:jenkins"],"Layers":["c6bb30aea3ed928f70fa74ecf8dde06f0bfa36466571541eb89e384c4186c8bf/layer.tar","7c26ca9432227d300ad9a68fd77b2eb6a3af66ca544abf2b26e1d7cf4bc11db5/layer.tar","f929e507b97ae04ca8af8c8965957d95e15e58d7ca4084edbe341d7e260fa775/layer.tar","38a9d2dd7ca2fd92b9e412fbb42163e051e55a00b55a42d8d78c77cc7cf467aa/layer.tar","ee7b9576a428df861643208b8362e535352e8eb811c08f290d844a9d60712e81/layer.tar","a6b491dec1a1cc9b2053ca26a23df0c94b677952c6b635ae14d8c5fd0d1f5fc0/layer.tar","0ce0aaa0b0e496dda827826d3613117f62ca05b996f813ff3c3c5b1546107e49/layer.tar","4f94040b9f156638535b3622b02fc45ad0452e0e329b414ed1d30eca890beecd/layer.tar","f679457f25c56466a5941ffd54dc3cf12d38445386b3f8956927078d2c6e4e8a/layer.tar","368923b730372b6914521e59198ac6efc57def8ec1800719752f5ba7f5809294/layer.tar","033fa84e00a03720acfc0942edfaf5f85702bd4271d8db13c2fa8991dc9eea51/layer.tar"]},</li>
 * <li>{"Config":"6fc5272cb086a94803af909ac8547bbd329bc211136259e42418a6854d00959f.json","RepoTags":["jenkins:v1","registry2.example:5005/jenkins:v1","registry2.example:5005/jenkins2:v1"],"Layers":["6aa3070adf99d9ba6475f8ce10b1d3bd496645f6e8376a1aead93a2174a0f54d/layer.tar","c6bb30aea3ed928f70fa74ecf8dde06f0bfa36466571541eb89e384c4186c8bf/layer.tar","7c26ca9432227d300ad9a68fd77b2eb6a3af66ca544abf2b26e1d7cf4bc11db5/layer.tar","f929e507b97ae04ca8af8c8965957d95e15e58d7ca4084edbe341d7e260fa775/layer.tar","38a9d2dd7ca2fd92b9e412fbb42163e051e55a00b55a42d8d78c77cc7cf467aa/layer.tar","ee7b9576a428df861643208b8362e535352e8eb811c08f290d844a9d60712e81/layer.tar","a6b491dec1a1cc9b2053ca26a23df0c94b677952c6b635ae14d8c5fd0d1f5fc0/layer.tar","0ce0aaa0b0e496dda827826d3613117f62ca05b996f813ff3c3c5b1546107e49/layer.tar","4f94040b9f156638535b3622b02fc45ad0452e0e329b414ed1d30eca890beecd/layer.tar","f679457f25c56466a5941ffd54dc3cf12d38445386b3f8956927078d2c6e4e8a/layer.tar","368923b730372b6914521e59198ac6efc57def8ec1800719752f5ba7f5809294/layer.tar","033fa84e00a03720acfc0942edfaf5f85702bd4271d8db13c2fa8991dc9eea51/layer.tar","356227d70f1c5ed8ed6a47d402fd7d9cead90b45a3337224c93600a34a2f1eac/layer.tar"]}</li>
 * </ul>
 * ]
 */
@SuppressWarnings("PMD.ClassNamingConventions")
public class DockerManifestEntry {

    /**
     * Field names are capitalized to match the JSON keys exactly, since the Gson instance in
     * CombineRepository uses no naming policy; renaming them would break both reading and writing.
     * Stays an empty list when the key is absent.
     */
    private List<String> RepoTags = new ArrayList<>();
    /**
     * Name of the image config entry that CombineRepository looks up among the parsed config JSON
     * files.
     */
    private String Config;
    /**
     * Layer paths, each a directory followed by a file name; their order pairs with the config's
     * rootfs diff IDs.
     */
    private List<String> Layers;

    /**
     * Read-only view, so callers cannot change the tags that get serialized.
     */
    public List<String> getRepoTags() {
        return Collections.unmodifiableList(RepoTags);
    }

    public String getConfig() {
        return Config;
    }

    /**
     * Returned as stored; CombineRepository only reads from it.
     */
    public List<String> getLayers() {
        return Layers;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("repoTags", RepoTags)
                .add("Config", Config)
                .add("Layers", Layers)
                .toString();
    }
}

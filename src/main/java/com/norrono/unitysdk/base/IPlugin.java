package com.norrono.unitysdk.base;

/**
 * A plug-in that Unity's C# side creates and initialises.
 */
public interface IPlugin {
    void initialize();

    void setId(String id);
}

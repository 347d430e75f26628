/*
 * The two destination modules AppConfig.hasOption can test.
 */
package app.config;

public enum DestinationOption {
    Randomize, Selection
}

// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.sdk.module;

/** Marks a module of the SDK. */
public interface Module {
}

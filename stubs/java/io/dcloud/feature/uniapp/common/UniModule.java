// Stand-in for the uni-app runtime: the base class of a plug-in module.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
}

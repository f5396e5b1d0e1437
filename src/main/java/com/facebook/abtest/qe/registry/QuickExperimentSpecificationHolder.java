package com.facebook.abtest.qe.registry;

import java.util.Set;

/**
 * The experiments that one part of the app registers. A module adds its holder to the multi-binding
 * that QuickExperimentClientModule declares; each experiment is registered in one holder only.
 */
public interface QuickExperimentSpecificationHolder {
  Set<QuickExperimentSpecification> getExperiments();
}

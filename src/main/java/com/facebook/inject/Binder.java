package com.facebook.inject;

import com.facebook.inject.binder.AnnotatedBindingBuilder;
import com.facebook.inject.binder.AnnotatedBindingBuilderImpl;
import com.facebook.inject.binder.LinkedBindingBuilder;
import com.facebook.inject.binder.LinkedComponentBindingBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Key;
import com.google.inject.Scope;
import com.google.inject.util.Types;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the modules of one injector declare: the modules themselves, bindings, defaults,
 * multi-bindings and the assertions that are checked once every module is configured.
 */
public class Binder {

  /**
   * When a singleton is created: on first use, when the injector is built, or by the injector's
   * low-priority initializer on the UI thread.
   */
  public enum EagerInitFlag {
    NONE,
    EAGER,
    LESS_EAGER_ON_UI_THREAD,
  }

  /**
   * Adds implementation classes to a multi-binding; each is resolved through its own binding.
   */
  public static class MultiBindingBuilder<T> {
    private final Set<Key<? extends T>> mElements;

    MultiBindingBuilder(Set<Key<? extends T>> elements) {
      mElements = elements;
    }

    public MultiBindingBuilder<T> add(Class<? extends T>... implementations) {
      for (Class<? extends T> implementation : implementations) {
        mElements.add(Key.get(implementation));
      }
      return this;
    }

    /**
     * Adds the implementation bound under the given qualifier.
     */
    public MultiBindingBuilder<T> add(
        Class<? extends T> implementation, Class<? extends Annotation> annotation) {
      mElements.add(Key.get(implementation, annotation));
      return this;
    }
  }

  private final Map<Class<?>, AbstractModule> mModules = Maps.newLinkedHashMap();
  private final List<Binding<?>> mBindings = Lists.newArrayList();
  private final List<Binding<?>> mDefaultBindings = Lists.newArrayList();
  private final Map<Key<?>, Set<Key<?>>> mMultiBindings = Maps.newLinkedHashMap();
  private final List<Key<?>> mAssertedBindings = Lists.newArrayList();
  private final List<Key<?>> mAssertedMultiBindings = Lists.newArrayList();
  private final List<Class<?>> mAssertedModules = Lists.newArrayList();
  private final Map<Class<? extends Annotation>, Scope> mScopes = Maps.newHashMap();
  private final Map<Binding<?>, Integer> mBindingDepths = Maps.newIdentityHashMap();
  private int mDepth;

  public void require(Class<? extends LibraryModule> moduleClass) {
    if (mModules.containsKey(moduleClass)) {
      return;
    }
    AbstractModule module;
    try {
      module = (AbstractModule) moduleClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e);
    }
    install(module);
  }

  /**
   * Configures the module, unless a module of its class is installed already. The module's own
   * bindings stand over those of the modules it installs or requires.
   */
  public void install(AbstractModule module) {
    if (mModules.containsKey(module.getClass())) {
      return;
    }
    mModules.put(module.getClass(), module);
    mDepth++;
    try {
      module.configure(this);
    } finally {
      mDepth--;
    }
  }

  public <T> AnnotatedBindingBuilder<T> bind(Class<T> type) {
    return bind(Key.get(type), mBindings);
  }

  public <T> AnnotatedBindingBuilder<T> bind(Key<T> key) {
    return bind(key, mBindings);
  }

  /**
   * A binding that stands only while no module binds the same key plainly.
   */
  public <T> AnnotatedBindingBuilder<T> bindDefault(Class<T> type) {
    return bind(Key.get(type), mDefaultBindings);
  }

  private <T> AnnotatedBindingBuilder<T> bind(Key<T> key, List<Binding<?>> bindings) {
    Binding<T> binding = new Binding<T>(key, bindings == mDefaultBindings);
    bindings.add(binding);
    mBindingDepths.put(binding, mDepth);
    return new AnnotatedBindingBuilderImpl<T>(binding);
  }

  /**
   * Binds the ComponentProvider that injects the members of a component Android creates itself,
   * such as a content provider; FbInjector.injectComponent finds it by the component's class.
   */
  public <T> LinkedComponentBindingBuilder<T> bindComponent(Class<T> type) {
    final LinkedBindingBuilder<ComponentProvider<T>> binding = bind(componentKey(type));
    return new LinkedComponentBindingBuilder<T>() {
      @Override
      public void toProvider(ComponentProvider<T> componentProvider) {
        binding.toInstance(componentProvider);
      }
    };
  }

  @SuppressWarnings("unchecked")
  static <T> Key<ComponentProvider<T>> componentKey(Class<T> type) {
    return (Key<ComponentProvider<T>>)
        Key.get(Types.newParameterizedType(ComponentProvider.class, type));
  }

  /**
   * Lets bindings scoped in(annotation) keep their instances in the given scope.
   */
  public void bindScope(Class<? extends Annotation> annotation, Scope scope) {
    mScopes.put(annotation, scope);
  }

  public <T> MultiBindingBuilder<T> bindMulti(Class<T> type) {
    return multiBinding(Key.get(type));
  }

  public <T> MultiBindingBuilder<T> bindMulti(Class<T> type, Class<? extends Annotation> annotation) {
    return multiBinding(Key.get(type, annotation));
  }

  public <T> void declareMultiBinding(Class<T> type) {
    multiBinding(Key.get(type));
  }

  public <T> void declareMultiBinding(Class<T> type, Class<? extends Annotation> annotation) {
    multiBinding(Key.get(type, annotation));
  }

  @SuppressWarnings("unchecked")
  private <T> MultiBindingBuilder<T> multiBinding(Key<T> elementKey) {
    Set<Key<?>> elements = mMultiBindings.get(elementKey);
    if (elements == null) {
      elements = Sets.newLinkedHashSet();
      mMultiBindings.put(elementKey, elements);
    }
    return new MultiBindingBuilder<T>((Set<Key<? extends T>>) (Set<?>) elements);
  }

  public void assertBindingInstalled(Class<?> type) {
    mAssertedBindings.add(Key.get(type));
  }

  public void assertBindingInstalled(Class<?> type, Class<? extends Annotation> annotation) {
    mAssertedBindings.add(Key.get(type, annotation));
  }

  public void assertMultiBindingDeclared(Class<?> type) {
    mAssertedMultiBindings.add(Key.get(type));
  }

  public void assertModuleInstalled(Class<? extends AbstractModule> module) {
    mAssertedModules.add(module);
  }

  List<AbstractModule> getModules() {
    return Lists.newArrayList(mModules.values());
  }

  Map<Class<? extends Annotation>, Scope> getScopes() {
    return mScopes;
  }

  Map<Key<?>, Set<Key<?>>> getMultiBindings() {
    return mMultiBindings;
  }

  /**
   * The bindings by key: each plain binding, then each default whose key no plain binding holds.
   * Of two plain bindings of a key, the one of the outer module stands; two at the same depth
   * clash. Checks the modules' assertions.
   */
  Map<Key<?>, Binding<?>> resolveBindings() {
    Map<Key<?>, Binding<?>> bindings = Maps.newLinkedHashMap();
    for (Binding<?> binding : mBindings) {
      Binding<?> other = bindings.get(binding.getKey());
      if (other == null || mBindingDepths.get(binding) < mBindingDepths.get(other)) {
        bindings.put(binding.getKey(), binding);
      } else if (mBindingDepths.get(binding).equals(mBindingDepths.get(other))) {
        throw new IllegalStateException("Binding already exists for " + binding.getKey());
      }
    }
    Set<Key<?>> defaultKeys = Sets.newHashSet();
    for (Binding<?> binding : mDefaultBindings) {
      if (!defaultKeys.add(binding.getKey())) {
        throw new IllegalStateException("Default binding already exists for " + binding.getKey());
      }
      if (!bindings.containsKey(binding.getKey())) {
        bindings.put(binding.getKey(), binding);
      }
    }
    for (Binding<?> binding : bindings.values()) {
      if (binding.getProvider() == null) {
        throw new IllegalStateException("No provider given for " + binding.getKey());
      }
    }
    for (Key<?> key : mAssertedBindings) {
      if (!bindings.containsKey(key)) {
        throw new IllegalStateException("Asserted binding is not installed: " + key);
      }
    }
    for (Key<?> key : mAssertedMultiBindings) {
      if (!mMultiBindings.containsKey(key)) {
        throw new IllegalStateException("Asserted multi-binding is not declared: " + key);
      }
    }
    for (Class<?> module : mAssertedModules) {
      if (!mModules.containsKey(module)) {
        throw new IllegalStateException("Asserted module is not installed: " + module.getName());
      }
    }
    return bindings;
  }
}

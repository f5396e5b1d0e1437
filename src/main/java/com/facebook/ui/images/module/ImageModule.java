/*
 * Wires the image stack into the dependency injector. configure() declares the modules it depends
 * on, binds the fetch, decode, encode and logging types, and adds the image caches to shared
 * multi-bindings. Image bytes on disk go through file caches built by the nested providers: an
 * internal store and an encrypted external store, joined either by a switching cache that backs
 * ImageCache or by a layered cache. Overridable defaults, such as the large-cache flag and the
 * experimental size, feed size providers that the internal and thumbnail disk caches consult for
 * their low and high byte limits. The thumbnail cache builds its own external disk cache instead
 * of reusing the shared ones.
 */
package com.facebook.ui.images.module;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.cache.CacheAnalyticsGateKeeperSetProvider;
import com.facebook.analytics.cache.CacheAnalyticsGateKeeperSetProviderAutoProvider;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.cache.IsAccessPatternLoggingEnabled;
import com.facebook.analytics.periodicreporters.ClientPeriodicReporters;
import com.facebook.analytics.periodicreporters.DeviceInfoPeriodicReporterAdditionalInfo;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.auth.privacy.IHaveUserData;
import com.facebook.bitmaps.ImageScalingUtil;
import com.facebook.bitmaps.ImageScalingUtilAutoProvider;
import com.facebook.cache.CacheModule;
import com.facebook.cache.CacheSyndicator;
import com.facebook.cache.ShouldWtfOnCacheWriteError;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.file.StatFsHelper;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoModule;
import com.facebook.device.DeviceModule;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.gk.GatekeeperSetProvider;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.ui.disk.DiskUsageUtil;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder;
import com.facebook.ui.images.attachments.ImageAttachmentDecoderAutoProvider;
import com.facebook.ui.images.base.ImageCacheReportingPrefix;
import com.facebook.ui.images.base.IsLargeImageCacheEnabled;
import com.facebook.ui.images.cache.ExperimentalImageCacheExpiration;
import com.facebook.ui.images.cache.ExperimentalImageCacheSize;
import com.facebook.ui.images.cache.ExternalCacheSizeProvider;
import com.facebook.ui.images.cache.ExternalImageCacheEnabledPeriodicReporter;
import com.facebook.ui.images.cache.ImageCache;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.facebook.ui.images.cache.ImageEncoder;
import com.facebook.ui.images.cache.ImageEncoderAutoProvider;
import com.facebook.ui.images.cache.IsRefreshAfterWriteEnabled;
import com.facebook.ui.images.cache.ThumbnailEncoder;
import com.facebook.ui.images.cache.ThumbnailEncoderAutoProvider;
import com.facebook.ui.images.cache.ThumbnailImageCache;
import com.facebook.ui.images.fetch.DefaultFetchImageHandler;
import com.facebook.ui.images.fetch.DefaultFetchImageHandlerAutoProvider;
import com.facebook.ui.images.fetch.FeatureAwareImageAccessLogger;
import com.facebook.ui.images.fetch.FeatureAwareImageAccessLoggerAutoProvider;
import com.facebook.ui.images.fetch.FeedImageLoggingGateKeeperSetProvider;
import com.facebook.ui.images.fetch.FeedImageLoggingGateKeeperSetProviderAutoProvider;
import com.facebook.ui.images.fetch.FetchImageExecutor;
import com.facebook.ui.images.fetch.FetchImageExecutorAutoProvider;
import com.facebook.ui.images.fetch.FetchImageHandler;
import com.facebook.ui.images.fetch.FetchImagePerfLogger;
import com.facebook.ui.images.fetch.FetchImagePerfLoggerAutoProvider;
import com.facebook.ui.images.fetch.FetchImageSessionFactory;
import com.facebook.ui.images.fetch.FetchImageSessionFactoryAutoProvider;
import com.facebook.ui.images.fetch.ImageMediaDownloader;
import com.facebook.ui.images.fetch.ImageMediaDownloaderAutoProvider;
import com.facebook.ui.images.fetch.ImageWriter;
import com.facebook.ui.images.fetch.ImageWriterAutoProvider;
import com.facebook.ui.images.fetch.IsFetchImageLoggingEnabled;
import com.facebook.ui.images.fetch.ItemProcessingCounters;
import com.facebook.ui.images.fetch.WebpTranscodingMeasuring;
import com.facebook.ui.images.sizing.GraphicSizerFactory;
import com.facebook.ui.images.sizing.GraphicSizerFactoryAutoProvider;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaResourceFactory;
import com.facebook.ui.media.cache.CacheDirectorySupplier;
import com.facebook.ui.media.cache.CacheShardingEnabled;
import com.facebook.ui.media.cache.DiskStorageCache;
import com.facebook.ui.media.cache.DiskStorageCacheCreator;
import com.facebook.ui.media.cache.EncryptedFileCache;
import com.facebook.ui.media.cache.ExternalCacheDirectorySupplier;
import com.facebook.ui.media.cache.FileCache;
import com.facebook.ui.media.cache.ImageExternalFileCache;
import com.facebook.ui.media.cache.ImageInternalFileCache;
import com.facebook.ui.media.cache.ImageMainFileCache;
import com.facebook.ui.media.cache.ImagePhysicalFileCache;
import com.facebook.ui.media.cache.LayeredFileCache;
import com.facebook.ui.media.cache.MediaCache;
import com.facebook.ui.media.cache.MediaCacheInSdEnabled;
import com.facebook.ui.media.cache.MediaCacheModule;
import com.facebook.ui.media.cache.MediaCacheParams;
import com.facebook.ui.media.cache.RelocatableFileCache;
import com.facebook.ui.media.cache.SwitchingFileCache;
import com.facebook.ui.media.fetch.gk.MediaFetchGKModule;
import com.facebook.ui.media.module.MediaModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.util.Providers;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public class ImageModule extends AbstractLibraryModule {
  /**
   * Byte limits used by the internal and thumbnail disk caches while the large-cache flag is
   * false: the 15 MB value is handed over as the low limit and the 30 MB value below as the high
   * limit.
   */
  @VisibleForTesting
  static final long FILE_CACHE_MAX_SIZE_LOW_LIMIT = 15728640; // 15 MB
  @VisibleForTesting
  static final long FILE_CACHE_MAX_SIZE_HIGH_LIMIT = 31457280; // 30 MB
  /**
   * Byte limits chosen instead when IsLargeImageCacheEnabled is true; each is double the matching
   * normal limit.
   */
  @VisibleForTesting
  static final long FILE_LARGECACHE_MAX_SIZE_LOW_LIMIT = 31457280; // 30 MB
  @VisibleForTesting
  static final long FILE_LARGECACHE_MAX_SIZE_HIGH_LIMIT = 62914560; // 60 MB
  /**
   * Passed as the first DiskStorageCache.Params argument for both the internal image cache and the
   * thumbnail disk cache.
   */
  @VisibleForTesting
  public static final long FILE_CACHE_MINIMUM_SIZE = 2097152; // 2 MB
  /**
   * Passed in the same position for the encrypted external image cache only.
   */
  @VisibleForTesting
  public static final long EXTERNAL_FILE_CACHE_MINIMUM_SIZE = -1;

  /**
   * Bound below as the overridable ImageCacheReportingPrefix, so with no override the cache names
   * become "default_image" and "default_thumbnail".
   */
  private static final String IMAGE_CACHE_PREFIX_DEFAULT = "default";

  public static final String IMAGECACHE_NAME = "_image";
  /**
   * Cache type given to the disk cache creator and the directory supplier of the internal and
   * external image caches, and to the supplier inside the periodic reporter.
   */
  public static final String IMAGECACHE_TYPE = "image";
  private static final int IMAGECACHE_VERSION_START_OF_VERSIONING = 1;
  /**
   * Version given to every DiskStorageCacheCreator in this module, including the thumbnail one,
   * which has no version of its own.
   */
  public static final int IMAGECACHE_CURRENT_VERSION = 1;

  /**
   * Suffix joined to the reporting prefix to name the thumbnail cache; its type string is used for
   * its disk creator and directory.
   */
  public static final String THUMBNAILIMAGECACHE_NAME = "_thumbnail";
  public static final String THUMBNAILIMAGECACHE_TYPE = "thumbnails";

  /**
   * Get max bytes in files low limit, which may change depending on whether experimental large
   * cache mode has been enabled or not.
   *
   * @return shared function for looking up max bytes in files for cache
   */
  @VisibleForTesting
  public static Provider<Long> getMaxBytesInFilesLowProvider(
      final Provider<Boolean> largeCacheEnabledProvider) {
    // The flag is read on every get() rather than once, so a later change to
    // IsLargeImageCacheEnabled reaches callers already holding this provider; true gives 31457280
    // bytes and false gives 15728640.
    return new Provider<Long>() {
      @Override
      public Long get() {
        if (largeCacheEnabledProvider.get()) {
          return FILE_LARGECACHE_MAX_SIZE_LOW_LIMIT;
        }
        return FILE_CACHE_MAX_SIZE_LOW_LIMIT;
      }
    };
  }

  @Override
  protected void configure() {
    // The providers below look up Crypto, the default ExecutorService, Clock and other types that
    // this module never binds, so those must come from the required modules.
    require(CacheModule.class);
    require(MediaModule.class);
    require(DeviceModule.class);
    require(MediaCacheModule.class);
    require(ExecutorsModule.class);
    require(CryptoModule.class);
    require(MediaFetchGKModule.class);

    // Generated bindings for this library are registered before the hand-written ones below.
    AutoGeneratedBindings.bind(getBinder());

    // The internal cache is a singleton, so the main and physical caches, which both look it up by
    // annotation, wrap the same instance.
    bind(FileCache.class)
        .annotatedWith(ImageInternalFileCache.class)
        .toProvider(new ImageInternalFileCacheProvider())
        .asSingleton();
    // The external cache is also a singleton, so it is shared in the same way by the main and
    // physical caches.
    bind(FileCache.class)
        .annotatedWith(ImageExternalFileCache.class)
        .toProvider(new ImageExternalFileCacheProvider())
        .asSingleton();
    // Switching cache over the two stores above; ImageCacheProvider is its only consumer in this
    // module.
    bind(FileCache.class)
        .annotatedWith(ImageMainFileCache.class)
        .toProvider(new ImageMainFileCacheProvider())
        .asSingleton();
    // Layered cache over the same two stores; no provider in this module requests it.
    bind(FileCache.class)
        .annotatedWith(ImagePhysicalFileCache.class)
        .toProvider(new ImagePhysicalFileCacheProvider())
        .asSingleton();
    bind(ImageCache.class).toProvider(new ImageCacheProvider()).asSingleton();
    bind(ThumbnailImageCache.class)
        .toProvider(new ThumbnailImageCacheProvider())
        .asSingleton();
    bind(FetchImageExecutor.class)
        .toProvider(new FetchImageExecutorAutoProvider())
        .asSingleton();
    // Requests for the interface resolve through the DefaultFetchImageHandler binding below, which
    // carries the singleton scope.
    bind(FetchImageHandler.class).to(DefaultFetchImageHandler.class);
    bind(DefaultFetchImageHandler.class)
        .toProvider(new DefaultFetchImageHandlerAutoProvider())
        .asSingleton();
    // Bound without asSingleton, like ImageWriter, the WebP counters, GraphicSizerFactory and the
    // two encoders, so each injection calls its provider again.
    bind(ImageMediaDownloader.class).toProvider(new ImageMediaDownloaderAutoProvider());
    bind(ImageScalingUtil.class)
        .toProvider(new ImageScalingUtilAutoProvider())
        .asSingleton();
    bind(ImageAttachmentDecoder.class)
        .toProvider(new ImageAttachmentDecoderAutoProvider())
        .asSingleton();
    bind(ImageWriter.class).toProvider(new ImageWriterAutoProvider());
    // The counters behind this annotation are created under the name "webp_transcoding".
    bind(ItemProcessingCounters.class)
        .annotatedWith(WebpTranscodingMeasuring.class)
        .toProvider(new WebpTranscodingMeasuringProvider());
    bind(FetchImagePerfLogger.class)
        .toProvider(new FetchImagePerfLoggerAutoProvider())
        .asSingleton();
    bind(FetchImageSessionFactory.class)
        .toProvider(new FetchImageSessionFactoryAutoProvider())
        .asSingleton();
    bind(FeatureAwareImageAccessLogger.class)
        .toProvider(new FeatureAwareImageAccessLoggerAutoProvider())
        .asSingleton();
    bind(GraphicSizerFactory.class).toProvider(new GraphicSizerFactoryAutoProvider());

    // ImageCache joins three shared sets: media caches, client periodic reporters and user-data
    // holders. ThumbnailImageCache joins only the user-data set.
    bindMulti(MediaCache.class).add(ImageCache.class);

    bindMulti(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class)
        .add(ImageCache.class);

    bindMulti(IHaveUserData.class)
        .add(ImageCache.class)
        .add(ThumbnailImageCache.class);

    // Things that require overriding and have a clear opinion on how the default should
    // behave for this library.
    bindDefault(Boolean.class).annotatedWith(IsLargeImageCacheEnabled.class)
        .toInstance(false);
    bindDefault(
        String.class).annotatedWith(
            ImageCacheReportingPrefix.class).toInstance(
                ImageModule.IMAGE_CACHE_PREFIX_DEFAULT);

    // Each gatekeeper set provider is bound and then added to the shared GatekeeperSetProvider
    // set, so its gatekeepers are collected with the others.
    bind(CacheAnalyticsGateKeeperSetProvider.class)
        .toProvider(new CacheAnalyticsGateKeeperSetProviderAutoProvider());
    bindMulti(GatekeeperSetProvider.class).add(CacheAnalyticsGateKeeperSetProvider.class);
    // Both image caches take this value as a provider rather than as an instance, so the
    // gatekeeper is read at use time, not at cache creation.
    bind(TriState.class).annotatedWith(IsAccessPatternLoggingEnabled.class)
        .toProvider(new GatekeeperProvider("fb4a_enable_media_cache_logging"));

    bind(FeedImageLoggingGateKeeperSetProvider.class)
        .toProvider(new FeedImageLoggingGateKeeperSetProviderAutoProvider());
    bindMulti(GatekeeperSetProvider.class).add(FeedImageLoggingGateKeeperSetProvider.class);

    bind(ImageEncoder.class).toProvider(new ImageEncoderAutoProvider());
    bind(ThumbnailEncoder.class).toProvider(new ThumbnailEncoderAutoProvider());

    bind(TriState.class)
        .annotatedWith(IsFetchImageLoggingEnabled.class)
        .toProvider(new GatekeeperProvider("fb4a_enable_feed_fetch_image_logging"));

    // A size of -1 lies outside the accepted 1–120 MB range, so
    // ImageCacheMaxBytesInFilesHighProvider falls back to the fixed high limits unless another
    // module overrides it.
    bindDefault(Integer.class).annotatedWith(ExperimentalImageCacheSize.class).toInstance(-1);
    bindDefault(
        Integer.class).annotatedWith(ExperimentalImageCacheExpiration.class).toInstance(-1);
    // Read lazily by both caches through createParams.
    bindDefault(
        Boolean.class).annotatedWith(IsRefreshAfterWriteEnabled.class).toInstance(false);

    // The access logger is reported on the same periodic schedule as ImageCache.
    bindMulti(
        IAnalyticsPeriodicEventReporter.class,
        ClientPeriodicReporters.class)
          .add(FeatureAwareImageAccessLogger.class);

    // Adds the external-cache reporter to the device info reports; it is bound as a singleton just
    // below.
    bindMulti(DeviceInfoPeriodicReporterAdditionalInfo.class)
      .add(ExternalImageCacheEnabledPeriodicReporter.class);
    bind(ExternalImageCacheEnabledPeriodicReporter.class)
      .toProvider(new ExternalImageCacheEnabledPeriodicReporterProvider())
      .asSingleton();

    // Consumed by the internal and external image disk caches; the thumbnail cache ignores it and
    // passes a fixed NO instead.
    bind(TriState.class)
      .annotatedWith(ShouldWtfOnCacheWriteError.class)
      .toProvider(
        new GatekeeperProvider("fbandroid_disk_cache_blog_wtf_write_error"));
  }

  /**
   * Provider for ImageCache, backed by the main file cache for images.
   */
  private static class ImageCacheProvider
      extends AbstractProvider<ImageCache> {
    @Override
    public ImageCache get() {
      // ActivityManager comes from the application injector; getMemoryClass() gives the app's
      // per-process heap class in megabytes, which createParams receives.
      ActivityManager activityManager =
          getApplicationInjector().getInstance(ActivityManager.class);
      // The cache name is the reporting prefix plus "_image", for example "default_image" with no
      // override.
      MediaCacheParams params = ImageCache.createParams(
          ImageModule.IMAGECACHE_TYPE,
          getInstance(String.class, ImageCacheReportingPrefix.class) + ImageModule.IMAGECACHE_NAME,
          true,
          activityManager.getMemoryClass(),
          getProvider(Boolean.class, IsRefreshAfterWriteEnabled.class));
      // The file cache passed here is the switching main cache, so disk reads and writes of
      // ImageCache go through the internal or the encrypted external store.
      return new ImageCache(
          getInstance(Clock.class),
          getInstance(CacheTracker.Factory.class),
          getInstance(WebRequestCounters.class),
          getInstance(FbErrorReporter.class),
          params,
          getInstance(AnalyticsLogger.class),
          getInstance(CacheSyndicator.class),
          getProvider(TriState.class, IsAccessPatternLoggingEnabled.class),
          getInstance(FileCache.class, ImageMainFileCache.class),
          getInstance(ImageEncoder.class));
    }
  }

  /**
   * Provider for the layered file cache over the internal and external image caches.
   */
  private static class ImagePhysicalFileCacheProvider
      extends AbstractProvider<FileCache<ImageCacheKey, FileBinaryResource>> {
    @Override
    public FileCache<ImageCacheKey, FileBinaryResource> get() {
      // Combines the singleton internal and external caches, with the default executor service and
      // the error reporter passed in.
      return new LayeredFileCache<>(
          getInstance(FileCache.class, ImageInternalFileCache.class),
          getInstance(FileCache.class, ImageExternalFileCache.class),
          getInstance(ExecutorService.class, DefaultExecutorService.class),
          getInstance(FbErrorReporter.class));
    }
  }

  /**
   * Provider for the switching file cache for images.
   * Accesses data from internal cache or external cache.
   */
  private static class ImageMainFileCacheProvider
      extends AbstractProvider<FileCache<ImageCacheKey, BinaryResource>> {
    @Override
    public FileCache<ImageCacheKey, BinaryResource> get() {
      // The internal cache is the first argument and the external cache the second; the switching
      // rule between them lives in SwitchingFileCache.
      return new SwitchingFileCache<>(
          getInstance(FileCache.class, ImageInternalFileCache.class),
          getInstance(FileCache.class, ImageExternalFileCache.class));
    }
  }

  /**
   * Provider for the encrypted external file cache for images.
   */
  private static class ImageExternalFileCacheProvider
      extends AbstractProvider<FileCache<ImageCacheKey, BinaryResource>> {
    @Override
    public FileCache<ImageCacheKey, BinaryResource> get() {
      // One sizing object based on StatFsHelper serves as both the low and the high limit
      // provider, so both external limits come from the same place.
      ExternalCacheSizeProvider cacheSizeProvider =
          new ExternalCacheSizeProvider(getInstance(StatFsHelper.class));

      // Unlike the internal cache, null is passed where the expiration provider goes.
      DiskStorageCache.Params params = new DiskStorageCache.Params(
          ImageModule.EXTERNAL_FILE_CACHE_MINIMUM_SIZE,
          cacheSizeProvider,
          cacheSizeProvider,
          getProvider(TriState.class, ShouldWtfOnCacheWriteError.class),
          null);
      // Same creator setup as the internal cache, differing only in its Params.
      DiskStorageCacheCreator<ImageCacheKey> externalCreator =
          new DiskStorageCacheCreator<>(
              getProvider(TriState.class, CacheShardingEnabled.class),
              getInstance(FbErrorReporter.class),
              getInstance(DiskUsageUtil.class),
              getInstance(CacheTracker.Factory.class),
              getInstance(Clock.class),
              IMAGECACHE_TYPE,
              IMAGECACHE_CURRENT_VERSION,
              params);

      // The directory comes from ExternalCacheDirectorySupplier, which gets the
      // MediaCacheInSdEnabled gatekeeper as a provider so it can be checked when the directory is
      // resolved.
      RelocatableFileCache<ImageCacheKey, FileBinaryResource> fileCacheImpl =
          new RelocatableFileCache<>(
              externalCreator,
              new ExternalCacheDirectorySupplier(
                  getApplicationInjector().getInstance(Context.class),
                  IMAGECACHE_TYPE,
                  getProvider(TriState.class, MediaCacheInSdEnabled.class),
                  getInstance(FbErrorReporter.class)));
      // The relocatable cache is wrapped with Crypto, and the result is exposed as a
      // BinaryResource cache rather than a FileBinaryResource cache.
      return new EncryptedFileCache<>(fileCacheImpl, getInstance(Crypto.class));
    }
  }

  /**
   * Provider for the persistent internal file cache for images.
   */
  private static class ImageInternalFileCacheProvider
      extends AbstractProvider<FileCache<ImageCacheKey, FileBinaryResource>> {
    @Override
    public FileCache<ImageCacheKey, FileBinaryResource> get() {
      // Low limit: 15 MB or 30 MB depending on the large-cache flag at each call.
      Provider<Long> maxBytesInFilesLowProvider = ImageModule.getMaxBytesInFilesLowProvider(
          getProvider(Boolean.class, IsLargeImageCacheEnabled.class));

      // A new instance is made per cache, so the experimental size it stores is not shared with
      // the thumbnail cache's instance.
      Provider<Long> maxBytesInFilesHighProvider =
          new ImageCacheMaxBytesInFilesHighProvider(
              getProvider(Boolean.class, IsLargeImageCacheEnabled.class),
              getProvider(Integer.class, ExperimentalImageCacheSize.class));
      // This is the only image Params built here that takes both the write-error gatekeeper and
      // the experimental expiration provider.
      DiskStorageCache.Params params = new DiskStorageCache.Params(
          ImageModule.FILE_CACHE_MINIMUM_SIZE,
          maxBytesInFilesLowProvider,
          maxBytesInFilesHighProvider,
          getProvider(TriState.class, ShouldWtfOnCacheWriteError.class),
          getProvider(Integer.class, ExperimentalImageCacheExpiration.class));

      DiskStorageCacheCreator<ImageCacheKey> internalCreator =
          new DiskStorageCacheCreator<>(
              getProvider(TriState.class, CacheShardingEnabled.class),
              getInstance(FbErrorReporter.class),
              getInstance(DiskUsageUtil.class),
              getInstance(CacheTracker.Factory.class),
              getInstance(Clock.class),
              IMAGECACHE_TYPE,
              IMAGECACHE_CURRENT_VERSION,
              params);
      // Unlike the external store, this cache is returned without an encryption wrapper, and its
      // directory comes from CacheDirectorySupplier with no gatekeeper.
      return new RelocatableFileCache<>(
          internalCreator,
          new CacheDirectorySupplier(
              getApplicationInjector().getInstance(Context.class),
              ImageModule.IMAGECACHE_TYPE));
    }
  }

  /**
   * Works out the high byte limit for a disk cache: a valid experimental size in MB wins,
   * otherwise the fixed limit for the current large-cache setting.
   */
  public static class ImageCacheMaxBytesInFilesHighProvider implements Provider<Long> {

    /**
     * Null means not yet computed; -1 marks an experimental value that was missing or out of
     * range. Volatile makes a value stored by one thread visible to the others.
     */
    private volatile Long mExperimentalCacheSizeInBytes = null;

    private final Provider<Boolean> mLargeCacheEnabledProvider;
    private final Provider<Integer> mExperimentalCacheSizeProvider;

    public ImageCacheMaxBytesInFilesHighProvider(
        Provider<Boolean> largeCacheEnabledProvider,
        Provider<Integer> experimentalCacheSizeProvider) {
      this.mLargeCacheEnabledProvider = largeCacheEnabledProvider;
      this.mExperimentalCacheSizeProvider = experimentalCacheSizeProvider;
    }

    @Override
    public Long get() {
      // The experimental provider is read only on the first call, and its result is kept for the
      // life of this object; the large-cache flag, by contrast, is read again on every fallback.
      if (this.mExperimentalCacheSizeInBytes == null) {
        Integer experimentalCacheSizeInMB = this.mExperimentalCacheSizeProvider.get();
        // Null, zero, negative values and values over 120 are all rejected, for example 0 or 200.
        if (experimentalCacheSizeInMB != null &&
            experimentalCacheSizeInMB > 0 &&
            experimentalCacheSizeInMB <= 120) { // limit valid input range from 1 - 120MB
          // The int multiplication by 1024 runs before the long factor, which is within int range
          // because the value is at most 120; for example 50 MB gives 52428800 bytes.
          this.mExperimentalCacheSizeInBytes = experimentalCacheSizeInMB * 1024 * 1024L;
        } else {
          this.mExperimentalCacheSizeInBytes = -1L; // set to invalid value (use default size)
        }
      }

      // With a stored -1 the result depends on the flag: 62914560 when large-cache is on, 31457280
      // when it is off.
      return this.mExperimentalCacheSizeInBytes > 0
          ? this.mExperimentalCacheSizeInBytes
          : (this.mLargeCacheEnabledProvider.get()
              ? ImageModule.FILE_LARGECACHE_MAX_SIZE_HIGH_LIMIT
              : ImageModule.FILE_CACHE_MAX_SIZE_HIGH_LIMIT);
    }
  }

  private static class WebpTranscodingMeasuringProvider
      extends AbstractProvider<ItemProcessingCounters> {

    @Override
    public ItemProcessingCounters get() {
      // Counters are made under the fixed name "webp_transcoding" from the injected
      // AnalyticCounters; a new set is built on each request.
      return new ItemProcessingCounters(
          getInstance(AnalyticCounters.class),
          "webp_transcoding");
    }
  }

  /**
   * Provider for ThumbnailImageCache, backed by its own external file cache.
   */
  private static class ThumbnailImageCacheProvider
      extends AbstractProvider<ThumbnailImageCache> {
    @Override
    public ThumbnailImageCache get() {
      // Same memory-class source as ImageCacheProvider, so both caches are sized from one heap
      // class.
      ActivityManager activityManager =
          getApplicationInjector().getInstance(ActivityManager.class);
      // Named with the reporting prefix plus "_thumbnail", for example "default_thumbnail".
      MediaCacheParams params = ImageCache.createParams(
          ImageModule.THUMBNAILIMAGECACHE_TYPE,
          getInstance(String.class, ImageCacheReportingPrefix.class)
              + ImageModule.THUMBNAILIMAGECACHE_NAME,
          true,
          activityManager.getMemoryClass(),
          getProvider(Boolean.class, IsRefreshAfterWriteEnabled.class));

      // Uses the same size rules as the internal image cache, but through its own provider
      // instances.
      Provider<Long> maxBytesInFilesLowProvider = ImageModule.getMaxBytesInFilesLowProvider(
          getProvider(Boolean.class, IsLargeImageCacheEnabled.class));
      Provider<Long> maxBytesInFilesHighProvider =
          new ImageCacheMaxBytesInFilesHighProvider(
              getProvider(Boolean.class, IsLargeImageCacheEnabled.class),
              getProvider(Integer.class, ExperimentalImageCacheSize.class));
      // The write-error flag is fixed at NO here instead of coming from the
      // ShouldWtfOnCacheWriteError gatekeeper.
      DiskStorageCache.Params diskStorageParams = new DiskStorageCache.Params(
          ImageModule.FILE_CACHE_MINIMUM_SIZE,
          maxBytesInFilesLowProvider,
          maxBytesInFilesHighProvider,
          Providers.of(TriState.NO),
          getProvider(Integer.class, ExperimentalImageCacheExpiration.class));

      // Uses the thumbnail type for its storage, but shares the image cache version.
      DiskStorageCacheCreator<ImageCacheKey> diskStorageCacheCreator =
          new DiskStorageCacheCreator<>(
              getProvider(TriState.class, CacheShardingEnabled.class),
              getInstance(FbErrorReporter.class),
              getInstance(DiskUsageUtil.class),
              getInstance(CacheTracker.Factory.class),
              getInstance(Clock.class),
              THUMBNAILIMAGECACHE_TYPE,
              IMAGECACHE_CURRENT_VERSION,
              diskStorageParams);

      // The SD flag is fixed at YES instead of the MediaCacheInSdEnabled gatekeeper, and this
      // cache is not wrapped in EncryptedFileCache.
      RelocatableFileCache<ImageCacheKey, ? extends BinaryResource> externalFileCache =
          new RelocatableFileCache<>(
              diskStorageCacheCreator,
              new ExternalCacheDirectorySupplier(
                  getApplicationInjector().getInstance(Context.class),
                  THUMBNAILIMAGECACHE_TYPE,
                  Providers.of(TriState.YES),
                  getInstance(FbErrorReporter.class)));
      // Built directly rather than through the ThumbnailEncoder binding in configure(); it
      // receives Crypto itself.
      ThumbnailEncoder thumbnailEncoder =
          new ThumbnailEncoder(
              getInstance(MediaAttachmentFactory.class),
              getInstance(ImageAttachmentDecoder.class),
              getInstance(MediaResourceFactory.class),
              getInstance(Crypto.class));
      // The thumbnail cache gets the external cache built above, not any of the four bound file
      // caches.
      return new ThumbnailImageCache(
          getInstance(Clock.class),
          getInstance(CacheTracker.Factory.class),
          getInstance(WebRequestCounters.class),
          getInstance(FbErrorReporter.class),
          params,
          getInstance(AnalyticsLogger.class),
          getInstance(CacheSyndicator.class),
          getProvider(TriState.class, IsAccessPatternLoggingEnabled.class),
          externalFileCache,
          thumbnailEncoder);
    }
  }

  private class ExternalImageCacheEnabledPeriodicReporterProvider 
    extends AbstractProvider<ExternalImageCacheEnabledPeriodicReporter> {
    @Override
    public ExternalImageCacheEnabledPeriodicReporter get() {
      // Builds its own directory supplier with the same type and SD gatekeeper as the encrypted
      // external image cache, so both read the same gatekeeper for the same cache type.
      return new ExternalImageCacheEnabledPeriodicReporter(
          new ExternalCacheDirectorySupplier(
            getApplicationInjector().getInstance(Context.class), 
            ImageModule.IMAGECACHE_TYPE,
            getProvider(TriState.class, MediaCacheInSdEnabled.class),
            getInstance(FbErrorReporter.class)));
    }
  }
}

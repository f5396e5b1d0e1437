/*
 * Checks PagerViewController together with StandardPagerViewRenderer and PagerViewDataAdapter in a
 * plain FrameLayout. Drags, flings and jumps change the offset, the current page and which pages
 * are attached to the container. Page records the item it last rendered and whether it was
 * recycled, and throws for the item "bad" so a failed render can be seen. controllerOf gives every
 * controller the same geometry and a spring from the app's injector, and the tests idle the main
 * looper so the spring settles before offsets are read.
 */
package com.facebook.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.inject.FbInjector;
import com.facebook.pager.renderers.standard.PagerViewItem;
import com.facebook.pager.renderers.standard.StandardPagerViewRenderer;
import com.facebook.springs.SpringSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerViewControllerTest {

  /** A page that shows its item's name and is told when it is recycled. */
  private static class Page extends PagerViewItem<String> {
    String mItem;
    boolean mRecycled;

    Page(Context context) {
      super(context, null, 0);
    }

    @Override
    public void render(ViewGroup container, String data, int position, float centiPosition,
        float pixelsShown, float logicalWidth, boolean isCentral) {
      // Throwing here is how the second test makes a page fail to render.
      if (data.equals("bad")) {
        throw new IllegalStateException("cannot show " + data);
      }
      // A reused page is still attached, so it is only added when it has no place in this
      // container yet.
      if (getParent() != container) {
        container.addView(this);
      }
      mItem = data;
      // Reset on each render, so mRecycled stays true only for a page recycled and not rendered
      // since.
      mRecycled = false;
      setTranslationX(centiPosition);
    }

    @Override
    public void prepareForReuse() {
      mRecycled = true;
    }

    @Override
    public void centerStateDidChange(boolean isCentral) {
    }

    @Override
    public void onEnterViewPort() {
    }

    @Override
    public void onExitViewPort() {
    }
  }

  /** The items of the pages in the container, sorted. */
  private static List<String> shownItems(ViewGroup container) {
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < container.getChildCount(); i++) {
      items.add(((Page) container.getChildAt(i)).mItem);
    }
    // Sorted so the expectations do not depend on the order children were added.
    Collections.sort(items);
    return items;
  }

  private static PagerViewDataAdapter<String> adapterOf(String... items) {
    PagerViewDataAdapter<String> adapter = new PagerViewDataAdapter<String>();
    adapter.setData(Arrays.asList(items));
    return adapter;
  }

  private static StandardPagerViewRenderer<String, Page> rendererIn(ViewGroup container) {
    final Context context = container.getContext();
    return new StandardPagerViewRenderer<String, Page>(
        container,
        new PagerViewItemFactory<Page>() {
          @Override
          public Page createPagerViewItem() {
            return new Page(context);
          }
        },
        1);
  }

  /** Pages 100 px wide, one page buffered on each side, the spring from the app's injector. */
  private static PagerViewController<String> controllerOf(
      PagerViewDataAdapter<String> adapter,
      StandardPagerViewRenderer<String, Page> renderer) {
    SpringSystem springSystem =
        FbInjector.get(RuntimeEnvironment.getApplication()).getInstance(SpringSystem.class);
    return new PagerViewController<String>(
        adapter, renderer, springSystem.createSpring(), 100, 200, 1, 0, false);
  }

  @Test
  public void pagesByDragAndFlingAndRecyclesThePagesThatLeave() {
    PagerViewDataAdapter<String> adapter = adapterOf("a", "b", "c", "d", "e");
    FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
    StandardPagerViewRenderer<String, Page> renderer = rendererIn(container);
    final List<String> flings = new ArrayList<String>();
    PagerViewController<String> controller = controllerOf(adapter, renderer);
    controller.addListener(new PagerViewControllerListenerAdapter() {
      @Override
      public void onFlingToNextPage(PagerViewController<String> pagerViewController) {
        flings.add("next");
      }
    });
    // At the first page only it and the one after are attached; nothing lies before "a".
    assertEquals(Arrays.asList("a", "b"), shownItems(container));
    Page first = renderer.getCurrentView();
    assertEquals("a", first.mItem);

    // Dragged past half a page and let go: it settles on the next page.
    controller.touchStart();
    // 60 px is past half of a 100 px page, so release with zero velocity settles forward.
    controller.dragBy(60);
    assertEquals(PagerViewController.ScrollState.DRAGGING, controller.getScrollState());
    controller.touchEnd(0);
    shadowOf(Looper.getMainLooper()).idle();
    // One page forward is an offset of 1 × 100 = 100.
    assertEquals(100, controller.getCurrentOffset(), 0);
    assertEquals("b", renderer.getCurrentView().mItem);
    assertEquals(PagerViewController.ScrollState.IDLE, controller.getScrollState());
    assertTrue(flings.isEmpty());

    // A short drag and a fling to the left go on one more page; page "a" leaves.
    controller.touchStart();
    controller.dragBy(10);
    // 10 px alone would snap back, but a velocity of -2000 carries it to the next page and fires
    // onFlingToNextPage once.
    controller.touchEnd(-2000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(200, controller.getCurrentOffset(), 0);
    assertEquals(2, controller.getCurrentRawDataIndex());
    assertEquals("c", renderer.getCurrentView().mItem);
    assertEquals(Arrays.asList("next"), flings);
    // With "c" current, one page on each side is attached; "a" was recycled and removed from the
    // container.
    assertEquals(Arrays.asList("b", "c", "d"), shownItems(container));
    assertTrue(first.mRecycled);
    assertNull(first.getParent());

    // A short drag back and a fling to the right settle on the page before; from rest, priorPage
    // goes back one more.
    controller.touchStart();
    controller.dragBy(-10);
    // The mirror case: -10 px with +2000 velocity goes back to "b" at offset 100.
    controller.touchEnd(2000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(100, controller.getCurrentOffset(), 0);
    controller.priorPage(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, controller.getCurrentOffset(), 0);
  }

  @Test
  public void leavesOutAPageThatFailsToRenderUntilTheDataIsReplaced() {
    PagerViewDataAdapter<String> adapter = adapterOf("a", "bad", "c", "d");
    FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
    StandardPagerViewRenderer<String, Page> renderer = rendererIn(container);
    PagerViewController<String> controller = controllerOf(adapter, renderer);
    // "bad" throws and is left out, so the pages attached around "a" are "a" and the next good
    // item, "c".
    assertEquals(Arrays.asList("a", "c"), shownItems(container));

    // A jump needs no frame; the third page is "d" once "bad" is left out.
    controller.goToRawPageWithoutAnimation(2);
    // Raw page 2 counts only pages that render, giving offset 2 × 100 = 200 right away, with no
    // idle needed.
    assertEquals(200, controller.getCurrentOffset(), 0);
    assertEquals("d", renderer.getCurrentView().mItem);

    // New data resets the offset to 0 and lets every page render again, so "p" and "q" are both
    // attached.
    adapter.setData(Arrays.asList("p", "q"));
    assertEquals(0, controller.getCurrentOffset(), 0);
    assertEquals(Arrays.asList("p", "q"), shownItems(container));
  }

  /** Does nothing, so the test overrides only what it checks. */
  private static class PagerViewControllerListenerAdapter
      implements PagerViewControllerListener<String> {
    @Override
    public void onScrollStateChanged(PagerViewController<String> controller,
        PagerViewController.ScrollState priorScrollState) {
    }

    @Override
    public void onStartReached(PagerViewController<String> controller) {
    }

    @Override
    public void onEndReached(PagerViewController<String> controller) {
    }

    @Override
    public void onPageSelected(PagerViewController<String> controller, int priorRawPosition,
        int priorWrappedPosition, String priorObject) {
    }

    @Override
    public void onFlingToPriorPage(PagerViewController<String> controller) {
    }

    @Override
    public void onFlingToNextPage(PagerViewController<String> controller) {
    }

    @Override
    public void onScrollOffsetChanged(PagerViewController<String> controller, float priorOffset) {
    }
  }
}

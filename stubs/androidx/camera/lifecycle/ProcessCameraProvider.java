/*
 * Stand-in for CameraX's camera provider (a camera device; CameraX is not served here). The device
 * is driven from outside: setLenses says which lenses it has (both by default), and deliver hands
 * it a frame, which reaches each bound analyzer while the owner the use cases are bound to is at
 * least STARTED. As with CameraX, binding to a lens the device lacks throws, and the use cases are
 * unbound when that owner is destroyed.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();
    private final LifecycleEventObserver unbindOnDestroy = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY && source == this.owner) {
            unbindAll();
        }
    };
    private boolean hasFront = true;
    private boolean hasBack = true;
    private LifecycleOwner owner;
    private CameraSelector selector;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        return cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT ? hasFront : hasBack;
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!(cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT ? hasFront : hasBack)) {
            throw new IllegalArgumentException("No camera with that lens facing");
        }
        owner = lifecycleOwner;
        selector = cameraSelector;
        bound.addAll(Arrays.asList(useCases));
        for (UseCase useCase : useCases) {
            useCase.setBound(true);
        }
        lifecycleOwner.getLifecycle().addObserver(unbindOnDestroy);
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.setBound(false);
        }
        bound.clear();
        owner = null;
        selector = null;
    }

    /** Driver: which lenses the device has. */
    public void setLenses(boolean front, boolean back) {
        hasFront = front;
        hasBack = back;
    }

    /** Driver: the lens the use cases are bound to, or null while none are. */
    public CameraSelector getBoundSelector() {
        return selector;
    }

    /** Driver: the camera takes a frame; returns whether an analyzer got it. */
    public boolean deliver(ImageProxy frame) {
        boolean analysed = false;
        if (owner != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            for (UseCase useCase : bound) {
                if (useCase instanceof ImageAnalysis) {
                    ((ImageAnalysis) useCase).analyze(frame);
                    analysed = true;
                }
            }
        }
        if (!analysed) {
            frame.close();
        }
        return analysed;
    }
}

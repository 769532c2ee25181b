/*
 * Shows a panorama photo in a Cardboard scene. initScene turns the given bitmap into a texture, or
 * the bundled panorama drawable when the bitmap is null. It then wraps the texture on a large
 * sphere and puts the camera at its centre. The static sphere builder can be reused with any
 * texture.
 */
package com.alriza.cardboard.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.alriza.cardboard.viewer.rajawali.RajawaliCardboardRenderer;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

public class PanoramaCardboardRenderer extends RajawaliCardboardRenderer {

  private static final String TAG = PanoramaCardboardRenderer.class.getSimpleName();

  public Bitmap bitmap;

  public PanoramaCardboardRenderer(final Context context, Bitmap bitmap) {
    super(context);
    this.bitmap = bitmap;
  }

  @Override protected void initScene() {
    Texture texture;
    if (bitmap == null) {
      texture = new Texture("photo", R.drawable.panorama);
    } else {
      texture = new Texture("photo", bitmap);
    }
    Sphere sphere = createPhotoSphereWithTexture(texture);
    getCurrentScene().addChild(sphere);
    getCurrentCamera().setPosition(Vector3.ZERO);
    getCurrentCamera().setFieldOfView(100d);
  }

  static Sphere createPhotoSphereWithTexture(ATexture texture) {
    final Material material = new Material();
    material.setColor(0);
    try {
      material.addTexture(texture);
    } catch (ATexture.TextureException e) {
      // The checked texture failure is rethrown unchecked, so a bad texture aborts scene setup
      // instead of leaving a blank sphere.
      throw new RuntimeException(e);
    }
    // Radius 50 with 64 width and 32 height segments.
    final Sphere sphere = new Sphere(50, 64, 32);
    // The negative X scale mirrors the sphere so the texture reads the right way round from
    // inside.
    sphere.setScaleX(-1d);
    sphere.setMaterial(material);
    return sphere;
  }

  @Override public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
    super.onRenderSurfaceDestroyed(surface);
    Log.d(TAG, "onRenderSurfaceDestroyed");
  }
}

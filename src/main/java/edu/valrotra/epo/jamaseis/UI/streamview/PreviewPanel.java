package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.streamview.DisplayOptions;
import edu.valrotra.epo.jamaseis.streamview.ImageProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Little Preview panel used in the dialog boxes: 'Save Images' and 'Print
 * Images'. Renders the images of Stream View so that the user can see what the
 * printed image will look like.
 * 
 */
public final class PreviewPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  /** Preview image that is rendered in the panel. */
  private BufferedImage previewImage = null;

  /**
   * Build the preview images.
   * <p>
   * Render a preview image so the user can see what their printed image will
   * look like. The preview is fitted into the panel keeping the aspect ratio
   * of the final image. Since the preview image is much smaller then the final
   * image, we must scale the font size so that the fonts are relative in size
   * to the image.
   * 
   * @param d
   * @param displayOps
   * @param startTime
   * @param dataRange
   * @param maxValue
   */
  public void setParameters(final Dimension d, final DisplayOptions displayOps,
    final long startTime, final DataRange dataRange, final float maxValue)
  {
    // Nothing is built until the panel has a nonzero size; the previous image stays.
    int previewWidth = getWidth();
    int previewHeight = getHeight();

    if (previewWidth == 0 || previewHeight == 0)
      return;

    // Scale factor from final to preview size
    final double ratio;

    // The side that is relatively too long shrinks. Example: a 400x200 panel and a 1000x1000
    // target gives width 200 and ratio 0.2.
    if ((double) previewWidth / previewHeight > d.getWidth()
      / d.getHeight())
    {
      // Adjust width to match aspect ratio
      previewWidth = (int) (((double) previewHeight)
        / d.getHeight() * d.getWidth());

      // Truncation to int can give 0 for extreme aspect ratios; returning keeps the old image.
      if (previewWidth == 0)
        return;

      ratio = ((double) previewWidth) / d.getWidth();
    }
    else
    {
      // Adjust height to match aspect ratio
      previewHeight = (int) ((double) previewWidth / d.getWidth() * d
        .getHeight());

      if (previewHeight == 0)
        return;

      ratio = ((double) previewHeight) / d.getHeight();
    }

    int fontSize = displayOps.getFontSize();

    // Compute new font size
    fontSize = (int) ((double) fontSize * ratio);

    // Use the scaled font size
    final DisplayOptions newDisplayOps = new DisplayOptions(
      displayOps.getNumLines(), displayOps.getMinutesPerLine(),
      displayOps.getGain(), fontSize, displayOps.getTimeInterval(),
      displayOps.getNumSubdivisions());

    // The preview is rendered without a name.
    final String name = null;

    final ImageProvider previewImageProvider = ImageProvider
      .createImageProvider(new Dimension(previewWidth, previewHeight),
        newDisplayOps, startTime, dataRange, maxValue, name);

    this.previewImage = previewImageProvider.getImage();
    repaint();
  }

  /**
   * If there was an image to show is shown center in window.
   * 
   * @param g
   */
  protected void paintComponent(final Graphics g)
  {
    // Black fill first, so the margins left by aspect fitting are black.
    g.setColor(Color.BLACK);
    g.fillRect(0, 0, getWidth(), getHeight());

    if (this.previewImage == null)
      return;

    // Draw image centered in window
    final int ulx = (getWidth() - this.previewImage.getWidth()) / 2;
    final int uly = (getHeight() - this.previewImage.getHeight()) / 2;
    g.drawImage(this.previewImage, ulx, uly, null);
  }

  /**
   * Build the final images to be printed or saved.
   * 
   * @param d
   * @param displayOps
   * @param startTime
   * @param dataRange
   * @param maxValue
   * @param name
   */
  public BufferedImage computeFinalImage(final Dimension d,
    final DisplayOptions displayOps, final long startTime,
    final DataRange dataRange, final float maxValue, final String name)
  {
    final ImageProvider finalImageProvider;

    if (displayOps.getNumSubdivisions() == 0)
    {
      finalImageProvider = ImageProvider.createImageProvider(d,
        displayOps, startTime, dataRange, maxValue, name);
    }
    else
    {
      finalImageProvider = ImageProvider.createImageProvider(d,
        displayOps, startTime, dataRange, maxValue, name);
    }

    return finalImageProvider.getImage();
  }
}

/*
 * Lays out HTML lists and their items. ul, ol and dl become indented blocks, and li, dt and dd
 * become rows inside the enclosing list. startElement attaches the element to the nearest layout
 * block and, for li, draws a square bullet or writes the item number into that block. It then sets
 * the box position and width from the block's edges. positionContent later pushes the finished
 * height and width back into the parent block.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListElement extends LayoutBlock
{
	public final void startLayout(StyledElement parent, String tagName, WebPage loader)
	{
		super.startLayout(parent, tagName, loader);
	}

	public final void positionContent(WebPage loader)
	{
		// The element's own current Y becomes its height, and the parent grows by how far that
		// reaches below the parent's origin.
		int adjust = currentY;

		if (parentBlock != null)
		{
			parentBlock.growHeight(adjust - parentBlock.originY);
			parentBlock.usedWidth += width;
		}

		box.resize(width, adjust);
	}

	private int bulletSize = 10;
	private int itemIndex = 0;
	private Image bulletImage = null;

	public final void startElement(String tag, ParseContext loader, WebPage pLoader,
		Hashtable attributes)
	{
		tagName = tag = tag.toLowerCase();
		StyledElement parentElem = loader.currentElement();

		if (parentElem != null)
		{
			setParent(parentElem);
			// The layout parent is the element itself when it is a block; otherwise it is that
			// element's own block.
			if (parentElem instanceof LayoutBlock)
			parentBlock = (LayoutBlock) parentElem;
			else
			parentBlock = parentElem.parentBlock;
		}

		applyAttributes(attributes);
		if (!"ul".equals(tag) && !"ol".equals(tag) && !"dl".equals(tag))
		{
			// Item tags whose parent is not a list block get no position and return before
			// attachBox.
			if (parentBlock != null && parentBlock instanceof ListElement)
			{
				((ListElement) parentBlock).itemIndex++;
				// Items number from 1, because the parent's counter is bumped before it is copied,
				// so the third li gets 3.
				itemIndex = ((ListElement) parentBlock).itemIndex;

				parentBlock.advanceLine(font.getHeight(), false);

				if ("li".equals(tag))
				{
					// Use the bullet style of the enclosing list
					 filled = ((ListElement) parentBlock).filled;

					int numWidth = bulletSize;

					Element elem;
					if (!"ol".equals(parentBlock.getTagName()))
					{
						if (bulletImage == null)
						{
							// The bullet is a square of bulletSize - 6, which is 4 by 4 with the
							// default size.
							bulletImage = Image.createImage(bulletSize - 6, bulletSize - 6);
							Graphics g = bulletImage.getGraphics();
							g.setColor(color);

							if (!filled)
							{
								// -16777216 means no background color
								if (backgroundColor != -16777216) { g.setColor(backgroundColor);
									g.fillRect(0, 0, bulletSize - 6, bulletSize - 6); g.setColor(color); }

								g.drawRect(0, 0, bulletSize - 6, bulletSize - 6);
							}
							else g.fillRect(0, 0, bulletSize - 6, bulletSize - 6);
						}

						// The indent is what remains of bulletSize after the marker: 10 minus the
						// 4-pixel bullet leaves 6, so the item's box starts 6 pixels right of the
						// parent's left edge.
						numWidth -= bulletImage.getWidth();
						elem = new ImageElement(bulletImage, bulletSize, bulletSize,
							font, "");
						elem.setAlignment(33);
						addElement(elem);
						parentBlock.addInline(this, elem);
					}
					else
					{
						String numerical = itemIndex + ".";
						// For ol items the number text, such as "3.", replaces the bullet, and its
						// pixel width is taken from bulletSize in the same way.
						numWidth -= font.stringWidth(numerical);
						parentBlock.addText(this, numerical, pLoader);
					}

					// Translate
					parentBlock.box.addChild(box);
					box.x = parentBlock.getLeftEdge() + numWidth;
					box.y = parentBlock.currentY - parentBlock.originY;

					// The item fills the rest of the parent's width after the indent.
					width = parentBlock.getRightEdge() - parentBlock.getLeftEdge() - numWidth;
				}
				else if ("dt".equals(tag))
				{
					parentBlock.box.addChild(box);
					box.x = parentBlock.getLeftEdge();
					box.y = parentBlock.currentY - parentBlock.originY;

					width = parentBlock.getRightEdge() - parentBlock.getLeftEdge();
				}
				else if ("dd".equals(tag))
				{
					// Advance line
					parentBlock.advanceLine(parentBlock.font.getHeight(), false);
					parentBlock.box.addChild(box);

					// dd starts on a fresh line and is indented by a full bulletSize.
					box.x = parentBlock.getLeftEdge() + bulletSize;
					box.y = parentBlock.currentY - parentBlock.originY;

					width = parentBlock.getRightEdge() - parentBlock.getLeftEdge() - bulletSize;
				}
			}
			else return;
		}
		else if (parentBlock != null)
		{
			int translateSize = 0;

			if (parentBlock instanceof ListElement)
			{
				// A list inside a list is indented by bulletSize; a list under any other block
				// keeps that block's edges.
				translateSize = bulletSize;
				// Nested lists alternate between filled and hollow bullets
				filled = ((ListElement) parentBlock).filled ? false : true;
			}

			parentBlock.box.addChild(box);
			parentBlock.advanceLine(parentBlock.font.getHeight(), false);

			box.x = parentBlock.getLeftEdge() + translateSize;
			box.y = parentBlock.currentY - parentBlock.originY;

			width = parentBlock.getRightEdge() - parentBlock.getLeftEdge() - translateSize;
		}

		attachBox(box);
	}

	private boolean filled = true;
}

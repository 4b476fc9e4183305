/*
 * Moves a sprite one frame at a time along a parabola through a start point, a middle point (endX,
 * apexY) and a target point, turning the sprite to face its travel direction and painting it.
 * setPath fits the curve and resets currentX. The caller then sets active and calls moveAndPaint
 * once per frame until active turns false. If the fit leaves A and B at zero, the sprite moves
 * straight in Y, first toward apexY and then toward targetY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class ArcMover {
	public boolean active = false;
	// 步進量
	public double stepSize = 3;
	public double coefA, coefB, coefC;
	public int targetY, apexY, startY;
	public int endX, targetX, startX, currentX;
	// 精靈
	public Sprite sprite;
	/**
	 * Pose p shows frame p % 3, turned by p / 3 quarter turns. The position is saved and restored
	 * because setTransform keeps the reference pixel fixed and can shift the upper-left corner.
	 */
	private static void applyPose(Sprite sp, int pose) {
		int posX = sp.getX();
		int posY = sp.getY();
		switch (pose) {
			case 0:
				sp.setTransform(Sprite.TRANS_NONE);
				sp.setFrame(0);
				break;
			case 1:
				sp.setTransform(Sprite.TRANS_NONE);
				sp.setFrame(1);
				break;
			case 2:
				sp.setTransform(Sprite.TRANS_NONE);
				sp.setFrame(2);
				break;

			case 3:
				sp.setFrame(0);
				sp.setTransform(Sprite.TRANS_ROT90);
				break;
			case 4:
				sp.setFrame(1);
				sp.setTransform(Sprite.TRANS_ROT90);
				break;
			case 5:
				sp.setFrame(2);
				sp.setTransform(Sprite.TRANS_ROT90);
				break;

			case 6:
				sp.setFrame(0);
				sp.setTransform(Sprite.TRANS_ROT180);
				break;
			case 7:
				sp.setFrame(1);
				sp.setTransform(Sprite.TRANS_ROT180);
				break;
			case 8:
				sp.setFrame(2);
				sp.setTransform(Sprite.TRANS_ROT180);
				break;

			case 9:
				sp.setFrame(0);
				sp.setTransform(Sprite.TRANS_ROT270);
				break;
			case 10:
				sp.setFrame(1);
				sp.setTransform(Sprite.TRANS_ROT270);
				break;
			case 11:
				sp.setFrame(2);
				sp.setTransform(Sprite.TRANS_ROT270);
				break;
		}
		sp.setPosition(posX, posY);
	}
	private void chooseFacing(Sprite sp, int fromX, int fromY, int toX, int toY) {
		double dX = toX - fromX;
		double dY = toY - fromY;
		double slope = 0;
		// With dX zero and dY nonzero, the double division gives infinity, which falls in the
		// steepest band. Example: a step from (0,0) to (4,6) gives slope 1.5 and pose 5.
		if(dY != 0) slope = Math.abs(dY / dX);
		int pose = 0;
		if(dX >= 0) {
			if(dY >= 0) {
				if(slope == 0) pose = 3;
				else if(slope <= 0.5) pose = 3;
				else if(slope > 0.5 && slope <= 1) pose = 4;
				else if(slope > 1 && slope <= 2) pose = 5;
				else pose = 6;
			} else {
				if(slope == 0) pose = 3;
				else if(slope <= 0.5) pose = 3;
				else if(slope > 0.5 && slope <= 1) pose = 2;
				else if(slope > 1 && slope <= 2) pose = 1;
				else pose = 0;
			}
		} else {
			if(dY >= 0) {
				if(slope == 0) pose = 9;
				else if(slope <= 0.5) pose = 9;
				else if(slope > 0.5 && slope <= 1) pose = 8;
				else if(slope > 1 && slope <= 2) pose = 7;
				else pose = 6;
			} else {
				if(slope == 0) pose = 9;
				else if(slope <= 0.5) pose = 9;
				else if(slope > 0.5 && slope <= 1) pose = 10;
				else if(slope > 1 && slope <= 2) pose = 11;
				else pose = 0;
			}
		}
		applyPose(sp, pose);
	}
	public boolean descending = false;
	public final int evaluateY(int x) {
		double y = coefA * x * x + coefB * x + coefC;
		return (int)y;
	}
	// 由三點求拋物線 y = A x² + B x + C 的係數
	public final void setPath(int sx, int sy, int ex, int ey, int mx, int my) {
		currentX = sx;
		startX = sx;
		startY = sy;
		endX = mx;
		apexY = my;
		targetX = ex;
		targetY = ey;

		// The products are done in int, so large coordinates can overflow. A zero determinant
		// leaves B at 0.
		coefB = ((startX - targetX) * (startX * startX - endX * endX) - (startX - endX) * (startX * startX - targetX * targetX)) == 0 ? 0 : (double)((startY - targetY) * (startX * startX - endX * endX) - (startY - apexY) * (startX * startX - targetX * targetX)) / ((startX - targetX) * (startX * startX - endX * endX) - (startX - endX) * (startX * startX - targetX * targetX));
		// Example: start (0,0), middle (10,-20) and target (20,0) give B = 8000 / -2000 = -4, then
		// A = -80 / -400 = 0.2 and C = 0, so y = 0.2x² - 4x passes through all three points.
		coefA = (startX * startX - targetX * targetX) == 0 ? 0 : (startY - targetY - coefB * (startX - targetX)) / (startX * startX - targetX * targetX);
		coefC = startY - coefA * startX * startX - coefB * startX;
	}
	public final void moveAndPaint(Graphics g) {
	if(!active) return;
		if(coefA == 0 && coefB == 0) {
			if(!descending) {
				// The apex test runs before the move, so one more step is taken after passing
				// apexY. With the sprite at 100, startY 100 and apexY 40, each step is -6, it
				// turns at 34 and lands on 28.
				if(sprite.getY() < apexY) descending = true;
				int yOffset = (apexY - startY) / 10;
				chooseFacing(sprite, sprite.getX(), sprite.getY(), currentX, sprite.getY() + yOffset);
				sprite.setPosition(currentX, sprite.getY() + yOffset);
			} else {
				int yOffset = (targetY - apexY) / 10;
				chooseFacing(sprite, sprite.getX(), sprite.getY(), currentX, sprite.getY() + yOffset);
				sprite.setPosition(currentX, sprite.getY() + yOffset);
				if(sprite.getY() > targetY)
					active = false;
			}
			sprite.paint(g);
		} else {
			int y = evaluateY(currentX);
			// 座標調整
			chooseFacing(sprite, sprite.getX(), sprite.getY(), currentX, y);
			sprite.setPosition(currentX, y);
			// 繪製精靈
			sprite.paint(g);
			// 下一幀
			if(targetX > startX) {
				currentX += stepSize;
				// Past the middle X the step grows by 0.5 every frame, so the sprite speeds up on
				// the far side: 3, 3.5, 4.
				if(sprite.getX() > endX) stepSize += 0.5;
				// Movement goes on past targetX while the sprite is still above targetY, following
				// the curve down.
				if(currentX < targetX || sprite.getY() < targetY) return;
			} else {
				currentX -= stepSize;
				if(sprite.getX() < endX) stepSize += 0.5;
				if(currentX > targetX || sprite.getY() < targetY) return;
			}
			active = false;
		}
	}
};

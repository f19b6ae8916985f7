/*
 * A two-state touch button: press records a hit when a point falls inside it and sets state to 1,
 * release re-tests the point and reports a click only if it still lands on the button, and paint
 * draws the image for the current state. The constructor loads the normal and pressed images and
 * takes the size from them; state also serves as the index into images and colors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Button {

	int x,y;
	int width,height;
	byte state=0;
	byte mode=1;
	Image [] images;
	Sprite sprite;

	int [] colors = {0,0xff0000};
	String label = "button";
	int labelColor = 0;
	int labelX,labelY;
        static byte buttonCount;
	int pressX, pressY;

	public void setPosition(int x,int y){

		this.x=x;
		this.y=y;
	}

	public Button ( ){
		images=new Image [2];
	}


	public Button (int x,int y,String name1,String name2 ){

		this.x=x;
		this.y=y;

		if (images==null)
			images=new Image[2];

		try {
			images[0]=Image.createImage(name1);
		}catch(Exception ex){
		}

		try {
			images[1]=Image.createImage(name2);
		}catch(Exception ex){
		}
		
		// A missing pressed image falls back to the normal one, so paint still has something to
		// draw in state 1.
		if(images[1]==null&&images[0]!=null)
			images[1]=images[0];
		
		if (images[0]!=null)
		{
			width = images[0].getWidth();
			height = images[0].getHeight();
		}
		else if (images[1]!=null)
		{
			width = images[1].getWidth();
			height = images[1].getHeight();
		}
		
		mode = 1;
                buttonCount++;
                label="button"+buttonCount;
	}


	public boolean press (int x,int y)
	{
		boolean collide = false;
		if (state==0)
		{
			// mode 2 tests against the image pixels, otherwise the bounding box is used
			if (mode==2 && images!=null)
			{
				if (sprite==null)
					sprite = new Sprite ( Image.createImage(2, 2) );

				sprite.setPosition(x,y);

				if (images[0]!=null)
					collide = sprite.collidesWith(images[0],this.x,this.y,false);
				else
					collide = sprite.collidesWith(images[1],this.x,this.y,false);
			}
			else
			{
				// Edges are exclusive: with x 0 and width 100, a touch at x 0 or 100 misses and 1
				// to 99 hits.
				collide = x > this.x && x < this.x+width
					&& y > this.y && y < this.y+height;
			}

			if (collide)
			{
				state=1;
				pressX=x;
				pressY=y;
			}
		}
		return collide;
	}


	public boolean release (int x,int y)
	{
		if (state==1)
		{
			state=0;
			// press re-tests the point with state cleared and sets state back to 1 only on a hit,
			// so true means the release landed on the button; either way state ends at 0.
			press(x,y);
			if (state==1)
			{
				state=0;
				return true;
			}
		}
		return false;
	}

	public void paint (Graphics g)
	{
		if (images!=null)
		{
			if (images[state]!=null)
				g.drawImage(images[state],this.x,this.y,Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			if (colors[state] != -1)
			{
				g.setColor(colors[state]);
				g.fillRect(x,y,width,height);
			}

			if (label != null)
			{
				g.setColor( labelColor);
				g.drawString(label, labelX, labelY, Graphics.TOP|Graphics.LEFT);
			}
		}
	}
}

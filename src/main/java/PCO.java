import java.util.ArrayList;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;

public class PCO extends PApplet {

	final int PORT_FOR_INCOMING_OSC_MESSAGES = 8800;
	final int PORT_FOR_OUTGOING_OSC_MESSAGES = 8801;
	final String ADDRESS_OUTGOING_OSC_MESSAGES_ARE_SENT_TO = "127.0.0.1";
	
	final float LOW = 0f;
	final float HIGH = 1f;
	final float MID = 0.5f;
	
	
	OscP5 oscP5;
	NetAddress myRemoteLocation;
	
	
	// the paddleGame that will be displayed on the screen
	PaddleGame paddleGame;

	public void settings() {
		// size of the window the program runs in
		size(640, 480, OPENGL);
	}

	public void setup() {

		// sets the number of frames the program draws every second
		frameRate(30f);
		
		// OSC ports for incoming and outgoing messages
		oscP5 = new OscP5(this, PORT_FOR_INCOMING_OSC_MESSAGES);
		// Incoming messages arrive on port 8800. Outgoing ones go to this machine on port 8801.
		myRemoteLocation = new NetAddress(ADDRESS_OUTGOING_OSC_MESSAGES_ARE_SENT_TO, PORT_FOR_OUTGOING_OSC_MESSAGES);
		
		// create a paddle game at the X/Y coordinates of 0, 0 filling the window, called "PCO"
		paddleGame = new PaddleGame(0, 0, width, height, "PCO");
		
	}
	
	/*
	 * interface which defines the signature of the parseMsg method that all classes who wish to handle messages must include
	 */
	interface Messaging
	{
	  // accepts the method part of a received OSC address together with the OscMessage and processes it
	  public void parseMsg(String msgToParse, OscMessage msg);
	}

	
	/*
	 * abstract class which all games will extend
	 */
	abstract class Game implements Messaging
	{
	  
	  
	  // x/y location of the top left corner of the game relative to the Processing window's 0,0 coordinate
	  int gameX;
	  int gameY;
          
          /**
           * oscEvent compares the second part of each address with this name to route messages.
           */
          public String getName() {return name;}
          // name of the game, used as the first part of the OSC addresses it sends and accepts
          String name = "";
	  
	  // width and height of the game's area
	  int gameWidth;
	  int gameHeight;
	  
	  
	  // game object constructor
	  Game(int X, int Y, int WIDTH, int HEIGHT, String NAME)
	  {
	    gameX = X;
	    gameY = Y;
	    gameWidth = WIDTH;
	    gameHeight = HEIGHT;
	    name = NAME;
	  }
	}


	/*
	 * collider class, extended by the objects in a game that can collide
	 */
	class Collider
	{
	  
	  
	  // x and y coordinates of the actual object itself. conceptually corner is top left of object like object.x, object.y
	  float x;
	  float y;
	  
	  // width and height of the object. the right edge of the object is it's x + it's width, and the bottom edge is it's y + it's height.
	  float width, height;
	  
	  // this is set whenever a new collision takes place with another object
	  Collider previousCollision;
	  
	  public float getX() {return x;}
	  
	  // position of the object before its last move
	  float previousX, previousY;
	  
	  // constructor
	  Collider(float X, float Y, float WIDTH, float HEIGHT)
	  {
	    x = X;
	    y = Y;
	    width = WIDTH;
	    height = HEIGHT;
	    previousX = X;
	    previousY = Y;
	  }
	  
	  
	  // getter functions
	  public float getY() {return y;}
	  public float getWidth() {return width;}
	  public float getHeight() {return height;}
	  
	  
	  // function to determine whether this object overlaps another collider, edges included
	  public boolean isColliding(Collider obj)
	  {
	    boolean isCollided = false;
	  
	    // Each test uses a strict comparison, so touching edges count as a collision. For example,
	    // x 10 with width 10 against an object at x 20 is colliding.
	    if ( x > obj.getX() + obj.getWidth() ) 
	    {
	    }
	    else if ( x + width < obj.getX() ) 
	    {
	    }
	    else if ( y > obj.getY() + obj.getHeight() )
	    {
	    }
	    else if ( y + height < obj.getY() )
	    {
	    }
	    else
	    {
	      isCollided = true;  
	    }
	    return isCollided;
	  }
	  
	  // checks whether the object saved as the previous collision is the given object
	  public boolean previousCollisionWasWith(Collider obj)
	  {
	    boolean wasTheSameObject = false;
	    
	    // if there hasn't been a previous collision, just say false. on the other hand, if there HAS, compare it to obj.
	    if (previousCollision == null) {wasTheSameObject = false;}
	    else {wasTheSameObject = previousCollision.equals(obj);}
	    
	    return wasTheSameObject;
	  }
	  
	  // function called by an object whenever it has a collision with an object and it knows which object it has collided with
	  public void setPreviousCollision(Collider obj)
	  {
	    previousCollision = obj;
	  }
	  
	  
	  // returns true only when the object has moved on the X axis (horizontally) since its previous position
	  public boolean hasMovedHorizontally()
	  {
	    // This is an exact float comparison, so any change at all counts as movement.
	    if (x != previousX) {return true;}
	    else return false;
	  }
	  
	  // same thing, but for vertically (on the Y axis)
	  public boolean hasMovedVertically()
	  {
	    if (y != previousY) {return true;}
	    else return false;
	  }
	  
	  // same thing, but for either axis
	  public boolean hasMoved()
	  {
	    if (hasMovedVertically() || hasMovedHorizontally()) {return true;}
	    else return false;
	  }
	}
	
	/*
	 * paddleGame game class. extends the abstract class Game. members all represent the objects in the game the player will be able to see and/or interact with.
	 */
	class PaddleGame extends Game
	{
	  
	  // all the balls that are currently on the screen.
	  ArrayList ballsOnScreen;
	  
	  // the very first ball instantiated when the game is set up.
	  Ball firstBall;
	  
	  // two paddles to control, left and right
	  Paddle player1, player2;
	  
	  // the most recently added ball and the oldest ball still on the screen
	  Ball newestBall;
	  Ball oldestBall;
	  
	  float universalBallSpeed = 1;
	  
	  // y position at which new balls are spawned
	  int initialBallY;
	  
	  int initialBallDirection = 0;
	  
	  
	  // constructor method
	  PaddleGame(int X, int Y, int WIDTH, int HEIGHT, String NAME)
	  {
	    // let the superclass store the position, size and name
	    super(X, Y, WIDTH, HEIGHT, NAME);
	    
	    ballsOnScreen = new ArrayList();
	    
	    // width and height of the ball. both are a 64th of the game's width.
	    int ballWidth = (gameWidth/64);
	    int ballHeight = ballWidth;
	    
	    // y position of the ball when it enters the screen
	    initialBallY = (gameHeight/2 + gameY) - ballHeight/2;
	    
	    // initial ball, a square centered in the middle of the game
	    firstBall = new Ball( gameWidth/2 + gameX - ballWidth/2, initialBallY, ballWidth, ballHeight);
	    
	    // put the ball into the list of balls currently on the screen.
	    ballsOnScreen.add(firstBall);
	    
	    // for a 640x480 game, paddle width is 10, paddle height is 48
	    int paddleWidth = gameWidth/64;
	    int paddleHeight = gameHeight/10;
	    
	    // instantiates the left/right paddles, vertically centered and near the left and right edges
	    player1 = new Paddle( gameWidth / 32 + gameX - (paddleWidth/2), (gameHeight/2 + gameY) - (paddleHeight/2), paddleWidth, paddleHeight);
	    player2 = new Paddle( (gameWidth-(gameWidth/32)+ gameX) - (paddleWidth/2), (gameHeight/2 + gameY) - (paddleHeight/2), paddleWidth, paddleHeight);
	    
	    // Set here so sendOSCMessages has a ball to report from the first frame. oldestBall is
	    // first set in play().
	    newestBall = firstBall;
	    
	    // tells the receiver that the game is set up
	    OscMessage msgToBBThatGameIsSetUpNow = new OscMessage("/" + name + "/GameInitialized");
            // Every event message carries a single float 1.0 as its argument.
            msgToBBThatGameIsSetUpNow.add(1.0f);
	    oscP5.send(msgToBBThatGameIsSetUpNow, myRemoteLocation);
	  }
	  
	  
	  // called during processing of the program's draw() routine. moves and draws all objects, then sends updates.
	  
	  public synchronized void play()		
	  {
	    // sets the background to dark gray
	    background(50);
	    
            ArrayList ballsToDelete = new ArrayList();
	    // iterates through the balls on the screen
	    for (int i=0; i<ballsOnScreen.size(); i++)
	    {
	      // creates a temporary current ball variable for readability
	      Ball ball = (Ball) ballsOnScreen.get(i);
	      
	      
	      // if the ball is not null
	      if (ball != null)
	      {
                // null pointer exceptions while moving are ignored
                try{
	        ball.move();
                } catch (NullPointerException e) {}
	        
	        // if the ball is off the right side of the screen, mark it for deletion.
	        if (ball.getX() > gameX + gameWidth)
	        {
                    // Collected here and removed after the loop, so removals do not shift the
                    // indexes the loop is still walking.
                    ballsToDelete.add(ball);
	            
	            // make an update message and send it.
	            OscMessage msgToBBToUpdateAboutRightPaddle = new OscMessage("/" + name + "/RightPaddleMissedABall");
                    msgToBBToUpdateAboutRightPaddle.add(1.0f);
	            oscP5.send(msgToBBToUpdateAboutRightPaddle, myRemoteLocation);
	          }
	          // if it's off the left side of the screen, mark it for deletion and send a message
	          else if (ball.getX() < gameX - ball.getWidth())
	          {
                    ballsToDelete.add(ball);
	            
	            OscMessage msgToBBToUpdateAboutLeftPaddle = new OscMessage("/" + name + "/LeftPaddleMissedABall");
                    msgToBBToUpdateAboutLeftPaddle.add(1.0f);
	            oscP5.send(msgToBBToUpdateAboutLeftPaddle, myRemoteLocation);
	            
	          }
	          // if not, we get to keep it!!!
	            else
	            {
	              ball.draw();
	            }
	        
	      }
	      else
	      {
	        ballsOnScreen.remove(ball);
	      }
	    }
	    // draw the paddles
	    player1.draw();
	    player2.draw();
	    
	    // now that the iteration is done, remove the balls that left the screen.
	    for (int i=0; i<ballsToDelete.size(); i++)
	    {
                ballsOnScreen.remove(ballsToDelete.get(i));
            }
	    // drop the oldest balls while the maximum number of balls is reached
	    while (
	    		ballsOnScreen.size() >= maximumNumberOfBallsOnscreen
	    		&&
	    		maximumNumberOfBallsOnscreen > 1
	    	   )
	    {
	    	ballsOnScreen.remove(0);
	    }
	    // Applied on the next frame after the message, then reset so it fires only once.
	    if (killAllBalls)
	    {
	    	ballsOnScreen = new ArrayList();
	    	killAllBalls = false;
	    }
	    // update the oldest ball pointer if any balls exist on the screen.
	    if (!ballsOnScreen.isEmpty()) {oldestBall = (Ball) ballsOnScreen.get(0);}
	      else {oldestBall = null;}
	    
	    sendOSCMessages();
	  }
	  
	  public void sendOSCMessages()
	  {
	    if (player1.hasMovedVertically())
	    {
	      OscMessage msgToUpdateBBAboutLeftPaddlePos = new OscMessage("/" + name + "/LeftPaddleY");
	      // maps the paddle's y between the top and the lowest possible position of the paddle to 0-1
	      float mapped = map( player1.y, gameY, gameY + gameHeight - player1.height, LOW, HIGH );
              msgToUpdateBBAboutLeftPaddlePos.add(mapped);
	      // Paddles never run move(), so previousY is only reset here. Without it, the position
	      // would be sent on every frame after the first change.
	      player1.previousY = player1.y;
	      oscP5.send(msgToUpdateBBAboutLeftPaddlePos, myRemoteLocation);
	    }
	    
	    if (player2.hasMovedVertically())
	    {
	      OscMessage msgToUpdateBBAboutRightPaddlePos = new OscMessage("/" + name + "/RightPaddleY");
	      
	      float mapped = map( player2.y, gameY, gameY + gameHeight - player2.height, LOW, HIGH );
              msgToUpdateBBAboutRightPaddlePos.add(mapped);
	      player2.previousY = player2.y;
	      oscP5.send(msgToUpdateBBAboutRightPaddlePos, myRemoteLocation);
	    }
	    
	    // the newest ball is only reported while it is still on the screen, not after KillAllBalls
	    if (newestBall != null && ballsOnScreen.contains(newestBall))
	    {

	      // Positions are only sent while the ball lies between x 0 and the right edge minus its
	      // width, so the mapped X falls within 0-1 for a game placed at x 0.
	      if (newestBall.x >= 0 && newestBall.x <= ((gameWidth + gameX) - newestBall.width))
	      {
	        if (newestBall.hasMovedHorizontally())
	        {
	          OscMessage msgToBBToUpdateNewestBallPosition = new OscMessage("/" + name + "/NewestBallX");
	          float mapped = map( newestBall.x, gameX, (gameX + gameWidth) - newestBall.width, LOW, HIGH);
                  msgToBBToUpdateNewestBallPosition.add(mapped);
	          oscP5.send(msgToBBToUpdateNewestBallPosition, myRemoteLocation);
	        }
	        
	        if (newestBall.hasMovedVertically())
	        {
	          OscMessage msgToBBToUpdateNewestBallPosition = new OscMessage("/" + name + "/NewestBallY");
	          float mapped = map( newestBall.y, gameY, (gameHeight + gameY) - newestBall.height, LOW, HIGH);
                  msgToBBToUpdateNewestBallPosition.add(mapped);
	          oscP5.send(msgToBBToUpdateNewestBallPosition, myRemoteLocation);
	        }
	      }
	    }
	    if (oldestBall != null)
	    {
	      if (oldestBall.x >= 0 && oldestBall.x <= ((gameWidth + gameX) - oldestBall.width))
	      {
	        if (oldestBall.hasMovedHorizontally())
	        { 
	          OscMessage msgToBBToUpdateOldestBallPosition = new OscMessage("/" + name + "/OldestBallX");
	          float mapped = map( oldestBall.x, gameX, (gameX + gameWidth) - oldestBall.width, LOW, HIGH);
                  msgToBBToUpdateOldestBallPosition.add(mapped);
	          oscP5.send(msgToBBToUpdateOldestBallPosition, myRemoteLocation);
	        }
	        
	        if (oldestBall.hasMovedVertically())
	        {
	          OscMessage msgToBBToUpdateOldestBallPosition = new OscMessage("/" + name + "/OldestBallY");
	          float mapped = map( oldestBall.y, gameY, (gameHeight + gameY) - oldestBall.height, LOW, HIGH);
                  msgToBBToUpdateOldestBallPosition.add(mapped);
	          oscP5.send(msgToBBToUpdateOldestBallPosition, myRemoteLocation);
	        }
	      }
	    }
	  }
	  
	  
	  
	  // method from the Messaging interface. handles a message by the method part of its address.
	  public void parseMsg(String msgToParse, OscMessage msg)
	  {
	    if (msgToParse.equals("SetLeftPaddleY"))
	    {
	    	
	      // Every handled method reads its first argument as a float.
	      float parameterFromBB = msg.get(0).floatValue();
	       
	      // inverted so that 1 is the top of the game and 0 the bottom
	      float paddleYAsPercentOfScreenHeight_NotPercentOfScreen = map( parameterFromBB, LOW, HIGH, HIGH, LOW);
	      
	      player1.setY(paddleYAsPercentOfScreenHeight_NotPercentOfScreen);
	    }
	    else if (msgToParse.equals("SetRightPaddleY"))
	    {
	      float parameterFromBB = msg.get(0).floatValue();
	      float paddleYAsPercentOfScreenHeight_NotPercentOfScreen = map( parameterFromBB, LOW, HIGH, HIGH, LOW);
	      player2.setY(paddleYAsPercentOfScreenHeight_NotPercentOfScreen);
	    }
	    else if (msgToParse.equals("AddANewBall"))
	    {
	      float parameterFromBB = msg.get(0).floatValue();
	      // only adds a new ball if the value from the OSC message is exactly 1.
	      if (parameterFromBB == 1.0f) {addBall();}
	    }
	    else if (msgToParse.equals("SetBallSpeed"))
	    {
	      float parameterFromBB = msg.get(0).floatValue();
	      float constrainedParameter = constrain(parameterFromBB, 0, 1);
	      // 0 to 1 becomes 0 to 12 pixels per frame, so 0.5 gives 6. A value of 0 freezes all
	      // balls, and then no ball positions are sent.
	      float mapped = map(constrainedParameter, 0, 1, 0.0f, 12.0f);
	      setAllBallSpeeds(mapped);
	    }
	    else if (msgToParse.equals("SetBallSpawnY"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
	    	float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
	    	// For a 640x480 game with 10-pixel balls, 0-1 maps to y 0 to 470, so 0.5 gives 235.
	    	// Only balls added later spawn there.
	    	float mapped = map(constrainedParameter, 0.0f, 1.0f, gameY, (gameHeight + gameY) - newestBall.height);
	    	initialBallY = parseInt(mapped); 
	    }
            else if (msgToParse.equals("ForkBallSpawnAngle"))
            {
                float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
                // Only exactly 0 or 1 changes the flag. Values in between leave it as it is. The
                // same holds for ToggleBallColor below.
                if (constrainedParameter == 1f) {randomizeInitialBallPolarities = true;}
                else if (constrainedParameter == 0f) {randomizeInitialBallPolarities = false;}
                
            }
	    else if (msgToParse.equals("SetBallSpawnAngle"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
	    	float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
	    	// 0 to 1 becomes a full turn of 0 to 2*pi radians. 0.25 gives cos about 0 and sin 1,
	    	// which is straight down. Only balls created afterwards use it.
	    	float mapped = map(constrainedParameter, 0.0f, 1.0f, 0.0f, TWO_PI);
	    	howMuchToAddToX = cos(mapped);
	    	howMuchToAddToY = sin(mapped);
	    }
	    else if (msgToParse.equals("ToggleBallColor"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0, 1);
                if (constrainedParameter == 1.0f) {ballColorEnabled = true;}
	    	else if (constrainedParameter == 0.0f) {ballColorEnabled = false;}
	    	
	    }
	    else if (msgToParse.equals("SetBallColorR"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
            float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
	    	// 0.5 gives 127.5, which parseInt truncates to 127. Colors are read in the Ball
	    	// constructor, so only new balls take them.
	    	float mapped = map(constrainedParameter, 0.0f, 1.0f, 0.0f, 255.0f);
	    	r = parseInt(mapped);
	    }
	    else if (msgToParse.equals("SetBallColorG"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
	    	float mapped = map(constrainedParameter, 0.0f, 1.0f, 0.0f, 255.0f);
	    	g = parseInt(mapped);
	    }
	    else if (msgToParse.equals("SetBallColorB"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
	    	float mapped = map(constrainedParameter, 0.0f, 1.0f, 0.0f, 255.0f);
	    	b = parseInt(mapped);
	    }
	    else if (msgToParse.equals("KillAllBalls"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
                if (constrainedParameter == 1.0f)
                {
                    killAllBalls = true;
                }
		
	    }
	    else if (msgToParse.equals("SetMaxNumberOfBalls"))
	    {
	    	float parameterFromBB = msg.get(0).floatValue();
                float constrainedParameter = constrain(parameterFromBB, 0.0f, 1.0f);
                // 0 maps to 1 and 1 maps to 20000. parseInt truncates, so 0.5 gives 10000.
                float mapped = map(constrainedParameter, 0.0f, 1.0f, 1f, 20000f);
                maximumNumberOfBallsOnscreen = parseInt(mapped);
		
	    }
	  }
	  
          // per-step movement of a new ball on the x and y axis
          float howMuchToAddToX = sin(0.77f);
          float howMuchToAddToY = cos(0.77f);
          int r=255,g=255,b=255;
          boolean ballColorEnabled = true;
          boolean randomizeInitialBallPolarities = false;
          int maximumNumberOfBallsOnscreen = 20000;
          boolean killAllBalls = false;
	  // a paddle, positioned through OSC messages
	  class Paddle extends Collider
	  {
	    // constructor
	    Paddle(float X, float Y, float WIDTH, float HEIGHT)
	    {
	      super(X, Y, WIDTH, HEIGHT);
	    }
	    
	    // maps a 0-1 value to a y between the top of the game and the lowest possible paddle position
	    public void setY (float yFromZeroToOne) 
	    {
	      y = map(yFromZeroToOne, LOW, HIGH, gameY, (gameY + gameHeight) - height);
	    }
	    
	    // draw method. called from the play. just draws the thing.
	    public void draw()
	    {
	      noStroke();
	      fill(255);
	      rect(x, y, width, height);
	    }
	    
	    public void move()
	    {
	      // paddles are only moved through setY
	    }
	  }
	  
	  float ballSpeed = universalBallSpeed ;
	  
	  // a ball that moves and bounces off the paddles and the top and bottom edges
	  class Ball extends Collider
	  {
	    // half of the width of the ball
	    float halfBall = (width/2);
	    
	    // x and y direction of movement per step
	    float xDirection, yDirection;
	    
	    
	    int ballColor;
	    
	    
	    // constructor method
	    Ball(int x, int y, float ballWidth, float ballHeight)
	    {
	      super(x, y, ballWidth, ballHeight);
	      // if enabled, randomly flips the direction on each axis
	      if (randomizeInitialBallPolarities)
              {xDirection = randomDirection()*howMuchToAddToX; yDirection = randomDirection()*howMuchToAddToY;}
              else {xDirection = howMuchToAddToX;yDirection = howMuchToAddToY;}
	      
	      ballColor = color(r, g, b);
	    }
	    
	    // randomly returns 1 or -1
	    public int randomDirection()
	    {      
	      // 0 or 1
	      int randomDirection = parseInt(random(0, 2));
	      // a 0 becomes -1
	      if(randomDirection == 0) {randomDirection = -1;}
	      return randomDirection;
	    }

	    boolean registerCollisions = true;
	    
	    // moves the ball, collision detections, the works.
	    public void move()
	    {  
	      // The position is saved before the step. hasMovedHorizontally/Vertically then report
	      // whether this step changed anything, which is false at speed 0.
	      previousX = x;
	      previousY = y;
	      
	      // left paddle - collision detection and direction calculation
	      if ( isColliding(player1) )
	      {
	        // Stops the direction from flipping again on every frame while the ball still overlaps
	        // the same paddle. Only paddle hits change previousCollision, so after hitting the
	        // left paddle a ball must touch the right one before the left can turn it again.
	        if (!previousCollisionWasWith(player1))
	        {
	      	xDirection *= -1;	        	
	          // tells the receiver a collision happened between the ball and the left paddle.
	          OscMessage msg = new OscMessage("/" + name + "/LeftPaddleCollidedWithABall");
                  msg.add(1.0f);
	          oscP5.send(msg, myRemoteLocation);
	          
	        }
	        
	        setPreviousCollision(player1);
	      }
	      // right paddle
	      else if ( isColliding(player2) )
	      {
	        if (!previousCollisionWasWith(player2))
	        {
	      	xDirection *= -1;
	          
	          // tells the receiver a collision happened between the ball and the right paddle.
	          OscMessage msg = new OscMessage("/" + name + "/RightPaddleCollidedWithABall");
                  msg.add(1.0f);
	          oscP5.send(msg, myRemoteLocation);
	        }
	        
	        setPreviousCollision(player2);
	      }
	      
	      // if the bottom edge of the ball is beyond the bottom of the game while it moves down, true
	      // if the top edge of the ball is above the top of the game while it moves up, true
	      if ((y + height >= gameHeight && yDirection > 0) || (y <= gameY && yDirection < 0))
	      {
	      	yDirection *= -1;
	      }
	      
	      // universalBallSpeed is read on every step, so a new speed changes existing balls at
	      // once. Direction and color are fixed when a ball is created.
	      y += (universalBallSpeed*yDirection);
	      x += (universalBallSpeed*xDirection);
	    }
        public float getX() {return x;}
	    public void draw()
	    {

	      noStroke();
              
                  // Checked at draw time, so toggling affects every ball on screen at once.
                  if (ballColorEnabled) {fill(ballColor);}
                  else {fill(255);}
	      rect(x, y, width, height);
	    }

	  }
	  
	  // sets the speed that all balls move with
	  public void setAllBallSpeeds(float speed)
	  {
	    universalBallSpeed = speed;
	    for (int i=0; i<ballsOnScreen.size(); i++)
	    {
	      ballSpeed = speed;
	    }
	  }
	  
	  // adds a new ball at the spawn height. synchronized with play(), which walks the same list on the animation thread
	  public synchronized void addBall()
	  {
	    // here's the ball object
	    Ball ball = new Ball( gameWidth/2, initialBallY, gameWidth/64, gameWidth/64);
	    // updates the pointer to the newest ball on the screen
	    newestBall = ball;
	    // adds the ball to the list of balls on the screen
	    ballsOnScreen.add(ball);
	    
	    // tells the receiver that the ball has been added
	    OscMessage msgToBBToSayBallHasAdded = new OscMessage("/" + name + "/BallAdded");
            msgToBBToSayBallHasAdded.add(1.0f);
	    oscP5.send(msgToBBToSayBallHasAdded, myRemoteLocation);
	  }
	}
	
	
	public void oscEvent(OscMessage msg) {
	  // Expects addresses shaped like "/PCO/SetLeftPaddleY". Splitting on "/" gives "", "PCO" and
	  // "SetLeftPaddleY", so an address with fewer than three parts makes the indexing below
	  // throw.
	  String nodeArray[] = msg.addrPattern().split("/");
	  // the address starts with an empty part, so the game's name is the second part
	  if (nodeArray[1].equals(paddleGame.getName()))
	  {
                // the third part of the address is the method name handled by the game
	    paddleGame.parseMsg(nodeArray[2], msg);
	  }
	}
	
	
	public void draw() {
	  // One game step and one round of messages per frame.
	  paddleGame.play();
	}
        public static void main(String args[]) {
            String[] appletArgs = new String[] {"PCO"};
            if (args != null) {
                // The sketch name goes first, followed by any command line arguments.
                PApplet.main(concat(appletArgs, args));
            } else {
                PApplet.main(appletArgs);
            }
        }
}

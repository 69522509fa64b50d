/*
 * Turns model source text into a Model in two passes. scan lexes the whole string into a
 * LinkedList of Token, and parse consumes that list from the front, dispatching on the leading
 * token to a declaration parser or, by default, to parseAction. Expressions are built as
 * Expression trees by parsePrimaryExpression and the precedence-climbing parseExpressionSY. Names
 * are resolved against the Model's constants, defines and variable index at parse time, so a
 * declaration must come before any use. The token list is the shared cursor: each parse method
 * removes what it reads and leaves the next construct at the head.
 */
package soldania.parser;

import soldania.State;
import soldania.parser.expression.Add;
import soldania.parser.expression.And;
import soldania.parser.expression.Div;
import soldania.parser.expression.Equal;
import soldania.parser.expression.Expression;
import soldania.parser.expression.Geq;
import soldania.parser.expression.Greater;
import soldania.parser.expression.Leq;
import soldania.parser.expression.Less;
import soldania.parser.expression.Mul;
import soldania.parser.expression.Neg;
import soldania.parser.expression.Neq;
import soldania.parser.expression.Not;
import soldania.parser.expression.Or;
import soldania.parser.expression.Pow;
import soldania.parser.expression.Sub;
import soldania.parser.expression.True;
import soldania.parser.expression.Value;
import soldania.parser.expression.Variable;
import soldania.parser.update.Assignment;
import soldania.parser.update.Dec;
import soldania.parser.update.Divide;
import soldania.parser.update.Inc;
import soldania.parser.update.Minus;
import soldania.parser.update.Plus;
import soldania.parser.update.Times;
import soldania.parser.update.Update;

import java.util.LinkedList;

public class Parser
{
	/**
	 * EQUAL is the single '=' used in declarations and assignments, while CEQUAL is the '=='
	 * comparison inside expressions.
	 */
	public enum TokenType
	{
		VAR, BOOL, CONST, DEFINE, 
		INVARIANT, LFUNCTION, 
		NAME, INTEGER, DOUBLE, 
		LBRACKET, RBRACKET, COMMA, SEMICOLON, 
		EQUAL, CEQUAL, NEQ, LESS, GREATER, LEQ, GEQ, 
		MINUS, PLUS, TIMES, DIVIDE, POW,
		AND, OR, NOT, TRUE, 
		ARROW_START, ARROW_END,
		PLUS_EQ, MINUS_EQ, DIVIDE_EQ, TIMES_EQ, INC, DEC
	}

	// Token class, storing strings, doubles and ints
	public class Token
	{
		/**
		 * Every Token carries all payload fields, but only those matching its type are set: id and
		 * primed for NAME, dvalue for DOUBLE and ivalue for INTEGER.
		 */
		public TokenType type;
		public String id;
		public boolean primed;
		public double dvalue;
		public int ivalue;

		public Token(TokenType type)
		{
			this.type = type;
		}

		public Token(double d)
		{
			this.type = TokenType.DOUBLE;
			this.dvalue = d;
		}

		public Token(int i)
		{
			this.type = TokenType.INTEGER;
			this.ivalue = i;
		}

		public Token(String id)
		{
			this.type = TokenType.NAME;
			this.id = id;
			this.primed = false;
		}

		/**
		 * Used by the lexer for a name immediately followed by an apostrophe, which denotes the
		 * next-state value of a variable.
		 */
		public Token(String id, boolean primed)
		{
			this.type = TokenType.NAME;
			this.id = id;
			this.primed = primed;
		}

		/**
		 * Used in parser error messages; a primed name x renders as "NAME : x (primed)", and
		 * keyword or operator tokens render as the bare type name.
		 */
		@Override
		public String toString()
		{
			if (type == TokenType.INTEGER)
				return type.toString() + " : " + ivalue;
			else if (type == TokenType.DOUBLE)
				return type.toString() + " : " + dvalue;
			else if (type == TokenType.NAME && !primed)
				return type.toString() + " : " + id;
			else if (type == TokenType.NAME && primed)
				return type.toString() + " : " + id + " (primed)";
			else
				return type.toString();
		}
	}

	// Whitespace detection
	public boolean isWhitespace(char c)
	{
		// Only space, tab and newline are skipped; any other character must be matched by a later
		// branch of scan or it raises the unknown-symbol error.
		return c == ' ' || c == '\t' || c == '\n';
	}

	// Digit detection
	public boolean isDigit(char c)
	{
		return Character.isDigit(c);
	}

	// Name detection
	public boolean isName(char c)
	{
		// Java identifier parts include digits, '_' and '$'. Digits are tested first in scan, so a
		// name cannot start with a digit but may contain one, and "x1" lexes as a single NAME.
		return Character.isJavaIdentifierPart(c);
	}

	// Lexer
	public LinkedList<Token> scan(String in) throws Exception
	{
		LinkedList<Token> tokens = new LinkedList<Token>();
		char c, l;
		// Counted only so the unknown-symbol error can report where it happened.
		int line = 1;

		// pos is also advanced inside the body: two-character operators skip their second char,
		// and numbers and names jump to their last char before the loop's own increment.
		for (int pos = 0; pos < in.length(); pos++)
		{
			c = in.charAt(pos);
			// Defaulting the lookahead to newline at the end of input means no two-character
			// operator can match past the last character.
			l = '\n';
			// The newline is counted before the whitespace skip, so the line number stays correct
			// for errors on later lines.
			if (c == '\n')
				line++;
			// Get the next char if possible
			if (pos + 1 < in.length())
				l = in.charAt(pos + 1);

			// Ignore whitespaces
			if (isWhitespace(c))
				continue;
			// Different kinds of tokens
			else if (c == '(')
				tokens.add(new Token(TokenType.LBRACKET));
			else if (c == ')')
				tokens.add(new Token(TokenType.RBRACKET));
			else if (c == ',')
				tokens.add(new Token(TokenType.COMMA));
			else if (c == ';')
				tokens.add(new Token(TokenType.SEMICOLON));
			else if (c == '!')
				if (l == '=')
				{
					// The extra pos++ consumes the '=' so "!=" yields one NEQ token instead of NOT
					// followed by EQUAL.
					tokens.add(new Token(TokenType.NEQ));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.NOT));
			else if (c == '&')
				tokens.add(new Token(TokenType.AND));
			else if (c == '|')
				if (l == '-')
				{
					// A '|' followed by '-' becomes ARROW_START; any other '|' is OR, and '&' is
					// always a single-character AND.
					tokens.add(new Token(TokenType.ARROW_START));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.OR));
			else if (c == '*')
				if (l == '=')
				{
					tokens.add(new Token(TokenType.TIMES_EQ));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.TIMES));
			else if (c == '/')
				if (l == '=')
				{
					tokens.add(new Token(TokenType.DIVIDE_EQ));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.DIVIDE));
			else if (c == '+')
				if (l == '=')
				{
					// Matching is greedy on two characters, so "x'+=1" lexes as NAME x (primed),
					// PLUS_EQ, INTEGER 1.
					tokens.add(new Token(TokenType.PLUS_EQ));
					pos++;
				}
				else if (l == '+')
				{
					tokens.add(new Token(TokenType.INC));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.PLUS));
			else if (c == '-')
				if (l == '>')
				{
					// '>' is tested before '=' and '-', giving "->" for the action arrow.
					// Greediness means "a--b" lexes as NAME a, DEC, NAME b, never as a minus
					// followed by a negation.
					tokens.add(new Token(TokenType.ARROW_END));
					pos++;
				}
				else if (l == '=')
				{
					tokens.add(new Token(TokenType.MINUS_EQ));
					pos++;
				}
				else if (l == '-')
				{
					tokens.add(new Token(TokenType.DEC));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.MINUS));
			else if (c == '=')
				if (l == '=')
				{
					// "==" is the comparison token; a lone '=' is left for declarations and
					// assignment updates.
					tokens.add(new Token(TokenType.CEQUAL));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.EQUAL));
			else if (c == '>')
				if (l == '=')
				{
					tokens.add(new Token(TokenType.GEQ));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.GREATER));
			else if (c == '<')
				if (l == '=')
				{
					tokens.add(new Token(TokenType.LEQ));
					pos++;
				}
				else
					tokens.add(new Token(TokenType.LESS));
			// Others (numbers, variables, etc...)
			else if (isDigit(c))
			{
				// topos scans forward from the first digit; the characters from pos up to topos
				// form the numeric literal.
				int topos = pos;
				// Read all the following digits
				while (topos < in.length() && isDigit(in.charAt(topos)))
					topos++;
				// Double case
				if (topos < in.length() && in.charAt(topos) == '.')
				{
					// A '.' after the digits makes the literal a double, with optional fractional
					// digits: "3.5" becomes 3.5 and "3." becomes 3.0 through Double.parseDouble. A
					// leading '.' is neither digit nor name char and is rejected.
					topos++;
					// Read all the following digits
					while (topos < in.length() && isDigit(in.charAt(topos)))
						topos++;

					// Get the substring matching the number
					String svalue = in.substring(pos, topos);
					// Parse the substring
					double dvalue = Double.parseDouble(svalue);
					// Add the double token
					tokens.add(new Token(dvalue));
				}
				// Integer case
				else
				{
					// Get the substring matching the number
					String svalue = in.substring(pos, topos);
					// Parse the substring
					int ivalue = Integer.parseInt(svalue);
					// Add the integer token
					tokens.add(new Token(ivalue));
				}
				// Change pos to the next symbol to scan
				pos = topos - 1;
			}
			// Names (signal names and keywords)
			else if (isName(c))
			{
				int topos = pos;
				// Read all the following name characters
				while (topos < in.length() && isName(in.charAt(topos)))
					topos++;

				// Add the keyword or name token
				String id = in.substring(pos, topos);
				// Keyword matching ignores case, so "TRUE" or "Var" are keywords and can never be
				// used as names.
				if (id.equalsIgnoreCase("true"))
					tokens.add(new Token(TokenType.TRUE));
				else if (id.equalsIgnoreCase("var"))
					tokens.add(new Token(TokenType.VAR));
				else if (id.equalsIgnoreCase("bool"))
					tokens.add(new Token(TokenType.BOOL));
				else if (id.equalsIgnoreCase("pow"))
					tokens.add(new Token(TokenType.POW));
				else if (id.equalsIgnoreCase("const"))
					tokens.add(new Token(TokenType.CONST));
				else if (id.equalsIgnoreCase("define"))
					tokens.add(new Token(TokenType.DEFINE));
				else if (id.equalsIgnoreCase("invariant"))
					tokens.add(new Token(TokenType.INVARIANT));
				else if (id.equalsIgnoreCase("lfunction"))
					tokens.add(new Token(TokenType.LFUNCTION));
				// Primed variable case
				else if (topos < in.length() && in.charAt(topos) == '\'')
				{
					// The apostrophe must directly follow the name with no space between them.
					// Keywords are matched first, so they never become primed names.
					topos++;
					tokens.add(new Token(id, true));		
				}
				// Add the name token otherwise
				else
					tokens.add(new Token(id));
				// Change pos
				pos = topos - 1;
			}
			else
				throw new Exception("Lexer : Unknown symbol '" + c + "' at line " + line);
		}

		return tokens;
	}

	/*
	 * ==============================================================================
	 * Utilities
	 * ==============================================================================
	 */

	// Check if a token is the expected type of token
	private void expect(Token token, TokenType what) throws Exception
	{
		// Throws with both the expected and the actual token so parse errors point at the
		// offending token.
		if (token.type != what)
			throw new Exception("Parser : Expected " + what.toString() + " but got " + token.toString() + " !");
	}


	// Special try for list (',' or ';')
	private void expectList(Token token) throws Exception
	{
		// Separates the updates of an action: a comma continues the list and a semicolon ends it.
		if (token.type != TokenType.COMMA && token.type != TokenType.SEMICOLON)
			throw new Exception("Parser : Expected ',' or ';' but got " + token.toString() + " !");
	}

	/**
	 * Accepts only a NAME already declared as a variable whose primed flag equals the requested
	 * one. parseUpdate passes true, so an update target must be written like x'.
	 */
	private void expectVariable(Token token, Model model, boolean primed) throws Exception
	{
		if (token.type != TokenType.NAME || !model.varToIndex.containsKey(token.id))
			throw new Exception("Parser : Variable expected but got " + token.toString() + " !");
		if (token.primed != primed)
			throw new Exception("Parser : Left hand variable " + token.id + " is unprimed !");
	}

	/*
	 * ==============================================================================
	 * Expression
	 * ==============================================================================
	 */

	public int precedenceExpression(TokenType type) throws Exception
	{
		// A higher number binds tighter: OR 0, AND 1, equality 2, ordering 3, additive 4,
		// multiplicative 5. POW is absent because it is parsed as a function-style primary, and
		// unary operators are handled in parsePrimaryExpression.
		int prec = -1;

		switch (type)
		{
			case OR : prec = 0; break;
			case AND : prec = 1; break;
			case CEQUAL : prec = 2; break;
			case NEQ : prec = 2; break;
			case LESS : prec = 3; break;
			case LEQ : prec = 3; break;
			case GEQ : prec = 3; break;
			case GREATER : prec = 3; break;
			case PLUS : prec = 4; break;
			case MINUS : prec = 4; break;
			case TIMES : prec = 5; break;
			case DIVIDE : prec = 5; break;
			default : throw new Exception("Parser : Unknown binary operator " + type.toString() + "!");
		}

		return prec;
	}

	/**
	 * Reads one operand: a bracketed expression, a unary NOT or minus, a literal, true, pow(base,
	 * exponent) or a declared name.
	 */
	public Expression parsePrimaryExpression(LinkedList<Token> tokens, Model model) throws Exception
	{
		Expression expression = null;

		// Only the empty case is checked here; a token list that runs out later inside a bracket
		// or pow surfaces as the exception from removeFirst.
		if (tokens.isEmpty())
			throw new Exception("Parser : Terminal or '(' expected !");

		Token token = tokens.removeFirst();

		// Parenthesis
		if (token.type == TokenType.LBRACKET)
		{
			// Build the expression recursively
			expression = parseExpression(tokens, model);
			// Check a right bracket
			token = tokens.removeFirst();
			// The inner parseExpression stops at the first non-binary token, which must be the
			// closing bracket.
			expect(token, TokenType.RBRACKET);
		}
		// Boolean not
		else if (token.type == TokenType.NOT)
			expression = new Not(parsePrimaryExpression(tokens, model));
		// Unary minus
		else if (token.type == TokenType.MINUS)
			expression = new Neg(parsePrimaryExpression(tokens, model));
		// Integer
		else if (token.type == TokenType.INTEGER)
			expression = new Value(token.ivalue);
		// Double
		else if (token.type == TokenType.DOUBLE)
			expression = new Value(token.dvalue);
		// Boolean value : true
		else if (token.type == TokenType.TRUE)
			expression = new True();
		// Power
		else if (token.type == TokenType.POW)
		{
			// Check opens bracket
			token = tokens.removeFirst();
			// pow must be followed by a bracketed pair separated by a comma; the comma and bracket
			// end the inner expressions because they are not binary operators.
			expect(token, TokenType.LBRACKET);
			// Parse the base expression
			Expression base = parseExpression(tokens, model);
			// Check a ','
			token = tokens.removeFirst();
			expect(token, TokenType.COMMA);
			// Parse the exponent expression
			Expression exponent = parseExpression(tokens, model);
			// Check closes bracket
			token = tokens.removeFirst();
			expect(token, TokenType.RBRACKET);
			// Return the power expression
			expression = new Pow(base, exponent);
		}
		// Variable or constant or define
		else if (token.type == TokenType.NAME)
		{
			// Lookup order is constants, then defines, then variables, so a name in more than one
			// table resolves to the first. Constants become double Values, and their prime mark is
			// ignored, as it is for defines.
			if (model.constants.containsKey(token.id))
				expression = new Value(model.constants.get(token.id).doubleValue());
			else if (model.defines.containsKey(token.id))
				expression = model.defines.get(token.id);
			else if (model.varToIndex.containsKey(token.id))
				expression = new Variable(model.varToIndex.get(token.id), token.primed);
			else
				throw new Exception("Parser : Unknown symbol '" + token.id +"' !");
		}
		else
			throw new Exception("Parser : Unexpected " + token.toString());

		return expression;
	}

	/*
	 * Shunting-yard algorithm is apparently well suited to parse
	 * binary expression written in infix notation.
	 */
	// Check if the token is a binary operator
	private boolean isBinaryOperator(Token token)
	{
		// Guards both loops in parseExpressionSY, so precedenceExpression is only reached for the
		// twelve binary operator tokens it knows.
		switch (token.type)
		{
			case OR : return true;
			case AND : return true;
			case CEQUAL : return true;
			case NEQ : return true;
			case LESS : return true;
			case LEQ : return true;
			case GEQ : return true;
			case GREATER : return true;
			case PLUS : return true;
			case MINUS : return true;
			case TIMES : return true;
			case DIVIDE : return true;
			default : return false;
		}
	}

	/**
	 * Precedence climbing: folds operators of at least min_precedence into lhs and stops at the
	 * first token that is not a binary operator, such as ')', ',', ';' or '->', leaving it for the
	 * caller. For "a + b * c", '+' takes rhs b, sees '*' (5 > 4), recurses to build Mul(b, c), and
	 * then yields Add(a, Mul(b, c)).
	 */
	public Expression parseExpressionSY(Expression lhs, int min_precedence,
		LinkedList<Token> tokens, Model model) throws Exception
	{
		while (!tokens.isEmpty() && isBinaryOperator(tokens.getFirst()) && precedenceExpression(tokens.getFirst().type) >= min_precedence)
		{
			Token operator = tokens.removeFirst();
			Expression rhs = parsePrimaryExpression(tokens, model);
			// Only a strictly higher precedence binds into rhs, which makes equal operators
			// left-associative: "a - b - c" gives Sub(Sub(a, b), c).
			while (!tokens.isEmpty() && isBinaryOperator(tokens.getFirst()) && precedenceExpression(tokens.getFirst().type) > precedenceExpression(operator.type))
			{
				rhs = parseExpressionSY(rhs, precedenceExpression(tokens.getFirst().type), tokens, model);
			}
			switch (operator.type)
			{
				case OR : lhs = new Or(lhs, rhs); break;
				case AND : lhs = new And(lhs, rhs); break;
				case CEQUAL : lhs = new Equal(lhs, rhs); break;
				case NEQ : lhs = new Neq(lhs, rhs); break;
				case LESS : lhs = new Less(lhs, rhs); break;
				case LEQ : lhs = new Leq(lhs, rhs); break;
				case GEQ : lhs = new Geq(lhs, rhs); break;
				case GREATER : lhs = new Greater(lhs, rhs); break;
				case PLUS : lhs = new Add(lhs, rhs); break;
				case MINUS : lhs = new Sub(lhs, rhs); break;
				case TIMES : lhs = new Mul(lhs, rhs); break;
				case DIVIDE : lhs = new Div(lhs, rhs); break;
				default : throw new Exception("Parser : Binary operator expected !");
			}
		}
		return lhs;
	}

	/**
	 * Entry point for any full expression; the minimum precedence of 0 admits every binary
	 * operator.
	 */
	public Expression parseExpression(LinkedList<Token> tokens, Model model) throws Exception
	{
		Expression lhs = parsePrimaryExpression(tokens, model);
		return parseExpressionSY(lhs, 0, tokens, model);
	}


	/*
	 * ==============================================================================
	 * Update
	 * ==============================================================================
	 */

	public Update parseUpdate(LinkedList<Token> tokens, Model model) throws Exception
	{
		// Get the updated variable
		Token token = tokens.removeFirst();
		// The left side must be a declared primed variable, as in "x' = x + 1".
		expectVariable(token, model, true);
		int variable = -1;
		if (model.varToIndex.containsKey(token.id))
			variable = model.varToIndex.get(token.id);
		else
			throw new Exception("Error (Parser) : Unknown variable " + token.id);

		// Read the operator
		Token operation = tokens.removeFirst();
		// INC and DEC take no operand. The other forms parse an expression for the right side,
		// which stops before the ',' or ';' that parseAction checks next.
		switch (operation.type) {
			case INC : return new Inc(variable);
			case DEC : return new Dec(variable);
			case EQUAL : return new Assignment(variable, parseExpression(tokens, model));
			case MINUS_EQ : return new Minus(variable, parseExpression(tokens, model));
			case PLUS_EQ : return new Plus(variable, parseExpression(tokens, model));
			case TIMES_EQ : return new Times(variable, parseExpression(tokens, model));
			case DIVIDE_EQ : return new Divide(variable, parseExpression(tokens, model));
			default : throw new Exception("Parser : Expected update but got " + operation.type.toString());
		}
	}


	/*
	 * ==============================================================================
	 * Command
	 * ==============================================================================
	 */

	public void parseAction(LinkedList<Token> tokens, Model model) throws Exception
	{	
		// Get the rate
		Expression propensity = parseExpression(tokens, model);

		// An action has the form "rate -> x'++, y' -= 1;": the propensity expression ends at the
		// arrow because ARROW_END is not a binary operator.
		Token token = tokens.removeFirst();
		expect(token, TokenType.ARROW_END);

		LinkedList<Update> updates = new LinkedList<Update>();
		boolean done = false;
		while (!done)
		{
			// Parse the update
			Update update = parseUpdate(tokens, model);
			// Add the update to the list
			updates.add(update);

			// Assignments must be split by comma or must end with ;
			token = tokens.removeFirst();
			expectList(token);
			// The semicolon ends the action, so each action holds one or more updates in source
			// order.
			if (token.type == TokenType.SEMICOLON)
				done = true;
		}

		// Add the new guarded command (always true for a guard here)
		model.guardedCommands.add(new GuardedCommand(new True(), propensity, updates));
	}


	/*
	 * ==============================================================================
	 * Var
	 * ==============================================================================
	 */

	// Parse var or bool
	public void parseVar(LinkedList<Token> tokens, Model model, boolean isBool) throws Exception
	{
		// Get the var token
		Token token = tokens.removeFirst();
		// Get the signal name
		token = tokens.removeFirst();
		expect(token, TokenType.NAME);
		String id = token.id;
		// End of var declaration
		token = tokens.removeFirst();
		expect(token, TokenType.SEMICOLON);
		// Declare the variable
		int index = model.indexToVar.size();
		model.isBool.add(isBool);
		model.indexToVar.add(id);
		model.varToIndex.put(id, index);
	}

	/*
	 * ==============================================================================
	 * Consts
	 * ==============================================================================
	 */

	// Parse consts
	public void parseConst(LinkedList<Token> tokens, Model model) throws Exception
	{
		// Get the const token
		Token token = tokens.removeFirst();
		expect(token, TokenType.CONST);
		// Get the signal name
		token = tokens.removeFirst();
		expect(token, TokenType.NAME);
		String id = token.id;
		// Get the equal
		token = tokens.removeFirst();
		expect(token, TokenType.EQUAL);
		// Parse the expression
		Expression value = parseExpression(tokens, model);
		// End of const declaration
		token = tokens.removeFirst();
		// The value is evaluated once, at declaration, against two fresh State(0) objects, so the
		// table stores a number and later constants can build on earlier ones.
		expect(token, TokenType.SEMICOLON);
		// Declare the constant
		model.constants.put(id, value.evaluate(new State(0), new State(0)));
	}

	/*
	 * ==============================================================================
	 * Defines
	 * ==============================================================================
	 */

	// Parse defines
	public void parseDefine(LinkedList<Token> tokens, Model model) throws Exception
	{
		// Get the define token
		Token token = tokens.removeFirst();
		// Unlike a constant, a define is kept unevaluated, so it may refer to variables and is
		// computed each time the expressions using it are.
		expect(token, TokenType.DEFINE);
		// Get the signal name
		token = tokens.removeFirst();
		expect(token, TokenType.NAME);
		String id = token.id;
		// Get the equal
		token = tokens.removeFirst();
		expect(token, TokenType.EQUAL);
		// Parse the expression
		Expression expression = parseExpression(tokens, model);
		// End of define declaration
		token = tokens.removeFirst();
		// Uses already parsed hold the earlier tree object, so redefining a name affects only
		// later uses.
		expect(token, TokenType.SEMICOLON);
		// Declare the define
		model.defines.put(id, expression);
	}

	/*
	 * ==============================================================================
	 * Invariants
	 * ==============================================================================
	 */

	// Parse invariants
	public void parseInvariant(LinkedList<Token> tokens, Model model) throws Exception
	{
		Token token = tokens.removeFirst();
		// Invariants accumulate; each declaration appends another expression to the model.
		expect(token, TokenType.INVARIANT);
		// Parse the invariant expression
		Expression invariant = parseExpression(tokens, model);
		token = tokens.removeFirst();
		expect(token, TokenType.SEMICOLON);
		// Add it to the list of invariants
		model.invariants.add(invariant);
	}

	/*
	 * ==============================================================================
	 * Lyapunov functions
	 * ==============================================================================
	 */

	// Parse lyapunov functions
	public void parseLfunction(LinkedList<Token> tokens, Model model) throws Exception
	{
		Token token = tokens.removeFirst();
		// Only one user function is kept: a later declaration replaces an earlier one.
		expect(token, TokenType.LFUNCTION);
		// Parse the lyapunov function expression
		Expression lfunction = parseExpression(tokens, model);
		token = tokens.removeFirst();
		expect(token, TokenType.SEMICOLON);
		// Set the default system lyapunov function
		model.userLfunction = lfunction;
	}

	/*
	 * ==============================================================================
	 * Parse multiple programs
	 * ==============================================================================
	 */

	// Parse a list of commands or declarations and add them to the model
	public void parse(LinkedList<Token> tokens, Model model) throws Exception
	{
		// Runs until every token is consumed; each branch removes a full declaration or action,
		// including its closing semicolon.
		while (!tokens.isEmpty())
		{
			// Any other leading token, including a plain name or a number, is taken as the start
			// of an action's propensity expression.
			switch (tokens.getFirst().type)
			{
				// Variable
				case VAR : parseVar(tokens, model, false); break;
				// Boolean
				case BOOL : parseVar(tokens, model, true); break;
				// Constant
				case CONST : parseConst(tokens, model); break;
				// Define
				case DEFINE : parseDefine(tokens, model); break;
				// Invariant
				case INVARIANT : parseInvariant(tokens, model); break;
				// Lyapunov function
				case LFUNCTION : parseLfunction(tokens, model); break;
				// Otherwise, should be an action
				default : parseAction(tokens, model);
			}
		}
	}
}

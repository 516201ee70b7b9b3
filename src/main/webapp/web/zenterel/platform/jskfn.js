/* The platform's page functions that the schedule screens call. jskvar_context (the context
   path) is set by the page head. */
var jskfn = {
	getId: function(id) { return document.getElementById(id); }
};
var jskvar_calendar_name = "";

function jskfn_open_url(url) {
	return jskvar_context + url;
}

/* Posts the form in this window. */
function jskfn_document(form) {
	form.target = "_self";
	form.submit();
}

/* Posts the form into a hidden frame: the answer's scripts run there, with parent = this page. */
function jskfn_submit(form) {
	if (!jskfn.getId("jskframe_submit")) {
		var frame = document.createElement("iframe");
		frame.id = frame.name = "jskframe_submit";
		frame.style.display = "none";
		document.body.appendChild(frame);
	}
	form.target = "jskframe_submit";
	form.submit();
}

function jskfn_alert(msg) { alert(msg); }
function jskfn_alert_red(msg) { alert(msg); }
function jskfn_alert_long(msg) { alert(msg); }

function jskfn_confirm(msg, callback) {
	if (confirm(msg)) { callback(); }
}

/* A read-only date input: asks for the date, then calls the page's jskfn_calendar. */
function jskfn_calendar_init(input) {
	var value = prompt("Date (yyyy-MM-dd)", input.value);
	if (value && /^\d{4}-\d{2}-\d{2}$/.test(value)) {
		input.value = value;
		jskvar_calendar_name = input.name;
		jskfn_calendar();
	}
}

/* Keeps a start date no later than its end date, moving the one not just picked. */
function jskfn_calendar_link(count, name, start, end) {
	var s = jskfn.getId(start), e = jskfn.getId(end);
	if (s.value > e.value) {
		if (name == start) { e.value = s.value; } else { s.value = e.value; }
	}
}

function jskfn_tr_mouseover(tr) { tr.style.backgroundColor = "#DDE8F6"; }
function jskfn_tr_mouseout(tr) { tr.style.backgroundColor = ""; }
function jskfn_bgcolor(tr, color) { tr.style.backgroundColor = color; }

/* Gives each row of the table the colour in its jskui_bgcolor attribute. */
function jskfn_table_color(id) {
	var rows = jskfn.getId(id).rows;
	for (var i = 0; i < rows.length; i++) {
		jskfn_bgcolor(rows[i], rows[i].getAttribute("jskui_bgcolor") || "");
	}
}

/* Lets the user drag the right edge of a header cell to resize its column. A view tab
   without the table calls this too. */
function jskfn_resizable_table_init(id, flag) {
	var table = jskfn.getId(id);
	if (!table) { return; }
	var cells = table.rows[0].cells;
	var edge = function(th, e) { return th.getBoundingClientRect().right - e.clientX < 6; };
	for (var i = 0; i < cells.length; i++) {
		cells[i].onmousemove = function(e) { this.style.cursor = edge(this, e) ? "col-resize" : ""; };
		cells[i].onmousedown = function(e) {
			if (!edge(this, e)) { return; }
			var th = this, x = e.clientX, width = parseFloat(getComputedStyle(th).width);
			document.onmousemove = function(m) { th.style.width = Math.max(20, width + m.clientX - x) + "px"; };
			document.onmouseup = function() { document.onmousemove = document.onmouseup = null; };
			return false;
		};
	}
}
